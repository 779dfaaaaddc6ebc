/**
 * Drives a scene whose panel and scroller come from its bundle, stepped through a four-value state
 * by input and events. bindRenderer must run before the input methods, since they use scroller and
 * menu. Key 35, also reached by held key 17, moves state 3 to 0 and scales the scroller by 1.
 * Event key 1 moves 0 to 1, key 35 or onLeave moves 1 to 2 with scale -1, and event key 1 from 1,
 * 2 or 3 returns to 3.
 */
public final class ActionScene extends AnimatedObject {
    /**
     * Starts at 3, the only state from which key 35 opens the scroller.
     */
    public int state = 3;
    public ScrollBinding scroller;
    public MenuList menu;
    public GridLayout panel;

    public final void bindRenderer() {
        super.bindRenderer();
        Bundle bundle = this.scene;
        // Bundle slots 8, 7, 9 and 6 give the menu, the host container, the grid panel's atlas and
        // the scroller's group.
        this.menu = (MenuList) Bundle.getObject(8, bundle);
        ChildContainer container = (ChildContainer) Bundle.getObject(7, bundle);
        this.panel = new GridLayout((SpriteAtlas) Bundle.getObject(9, bundle));
        Widget.attachTo(container, this.panel);
        Widget panel = this.panel;
        // After attaching, the panel moves to the head of the container's children, is sized to
        // the container and placed at its position.
        ChildContainer.moveToHead(panel, panel.parent);
        Widget.centerIn((short) 0, (short) 0, container.width, container.height, panel);
        Widget.setPosition(container.posX, container.posY, this.panel);
        this.scroller = new ScrollBinding((Group) Bundle.getObject(6, bundle), 100);
        this.scroller.owner = this.manager;
    }

    public final void attachChannels() {
        super.attachChannels();
        ListLayout.layoutItems(menu, 0, 1);
    }

    public final void onLeave() {
        if (this.state == 1) {
            ActionScene.advance(this);
        }
    }

    private static void advance(ActionScene scene) {
        scene.state = 2;
        ((StoreScreen) hrcc.instance.engine).redraw();
        // Scale -1 with an offset reset reverses the scale 1 applied when state 3 became 0.
        ScrollBinding.setScale(-1, scene.scroller);
        ScrollBinding.resetOffset(-1, scene.scroller);
    }

    public final boolean isHeld(int key) {
        boolean handled = false;
        if (key == 17) {
            this.isInputHeld(35);
            handled = true;
        }
        if (!handled && !super.isHeld(key)) {
            return false;
        }
        return true;
    }

    public final boolean handleEvent(Widget widget, int key, int param) {
        boolean handled = false;
        if (key == 1) {
            if (this.state == 0) {
                this.menu.redraw();
                this.state = 1;
            } else {
                // The menu list is redrawn only when channel 3's listener is not already in the
                // engine's event queue.
                if (!Group.contains(this.channels[3].listener, hrcc.instance.engine.eventQueue)) {
                    this.menuList.redraw();
                }
                this.state = 3;
            }
            handled = true;
        }
        if (!handled && !super.handleEvent(widget, key, param)) {
            return false;
        }
        return true;
    }

    public final boolean isInputHeld(int key) {
        boolean handled = false;
        if (key == 35) {
            if (this.state == 3) {
                this.state = 0;
                ((StoreScreen) hrcc.instance.engine).redraw();
                ScrollBinding.setScale(1, this.scroller);
                ScrollBinding.resetOffset(-1, this.scroller);
            } else if (this.state == 1) {
                ActionScene.advance(this);
            }
            handled = true;
        }
        if (!handled && !super.isInputHeld(key)) {
            return false;
        }
        return true;
    }

    public final void releaseResources() {
        this.menu = null;
        // The null checks let this run even when bindRenderer never did.
        if (this.scroller != null) {
            ScrollBinding.clearBinding(this.scroller);
            this.scroller = null;
        }
        if (this.panel != null) {
            Widget.attachTo((ChildContainer) null, this.panel);
            this.panel = null;
        }
        super.releaseResources();
    }

    public ActionScene(int stateId, int sceneId) {
        super(1);
        this.stateId = stateId;
        this.sceneId = sceneId;
        this.flagBits |= 32;
        this.animateList = true;
    }
}
