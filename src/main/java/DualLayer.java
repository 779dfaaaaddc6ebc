/**
 * Menu view with two layer containers.
 */
public final class DualLayer extends GameScene {
  /**
   * The two layer containers placed around the menu.
   */
  public ChildContainer[] layers;

  public final int baseY() {
        return -61;
    }

    /**
     * After the superclass binding, fetches the two layer containers as scene objects 21 and 22;
     * attachChannels and releaseResources use both slots, so they must be bound first.
     */
    public final void bindRenderer() {
        super.bindRenderer();
        Bundle resource = this.scene;
        this.layers[0] = (ChildContainer) Bundle.getObject(21, resource);
        this.layers[1] = (ChildContainer) Bundle.getObject(22, resource);
    }

  public final void refreshAll() {
    }

    public final int gridWidth() {
        return 1;
    }

    public final int gridHeight() {
        return 5;
    }


  /**
   * Takes the container's first child before either layer is attached, so the top layer is placed
   * after whatever child was first at that moment.
   */
  public final void attachChannels() {
        super.attachChannels();
        Widget first = ChildContainer.childAt(0, this.renderer);

        /*
         * Place the first layer right after the container's first child.
         */
        Widget top = this.layers[0];
        Widget.attachTo(this.renderer, top);
        ChildContainer parent = top.parent;
        // Only reorders when the parent holds more than one child and the layer is not already
        // that first child; if the first child had no successor, the layer becomes the new last
        // child.
        if (parent.lastChild != parent.firstChild && top != first) {
            ChildContainer.removeChild(top, parent);
            Widget next = first.nextSibling;
            if (next == null) {
                parent.lastChild = top;
            }
            top.nextSibling = next;
            first.nextSibling = top;
        }
        Widget.refreshClip(top);

        /*
         * Place the second layer right before the menu model.
         */
        Widget bottom = this.layers[1];
        Widget.attachTo(this.renderer, bottom);
        ListMenu model = this.model;
        ChildContainer bottomParent = bottom.parent;
        // The layer is unlinked before model's predecessor is looked up, so it is never its own
        // predecessor; with no predecessor it becomes the parent's first child.
        if (bottomParent.lastChild != bottomParent.firstChild && bottom != model) {
            ChildContainer.removeChild(bottom, bottomParent);
            Widget previous = ChildContainer.previousSibling(model, bottomParent);
            bottom.nextSibling = model;
            if (previous != null) {
                previous.nextSibling = bottom;
            } else {
                bottomParent.firstChild = bottom;
            }
        }
        Widget.refreshClip(bottom);
    }


    /**
     * Detaches layer 1 before layer 0 and skips empty slots, then clears the array before the
     * superclass releases the rest.
     */
    public final void releaseResources() {
        for (int i = 1; i >= 0; i--) {
            Widget widget = this.layers[i];
            if (widget != null) {
                Widget.attachTo((ChildContainer)null, widget);
            }
        }

        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = null;
        }

        super.releaseResources();
    }

    /**
     * Creates a menu view.
     */
    public DualLayer(int sourceId, int targetId) {
        super(sourceId, targetId, 3);
        // Two empty slots, filled by bindRenderer; the Overlay becomes this view's animation.
        this.layers = new ChildContainer[2];
        this.animation = new Overlay();
    }
}
