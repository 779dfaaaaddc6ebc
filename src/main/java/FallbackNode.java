/**
 * Swaps and tears down a chain of nodes linked through next, whose head is the engine's display,
 * by handling events -115 to -118. With engine mode 1, -117 unlinks everything from the old
 * display up to this node and makes this node the display. With mode 2, -117 detaches the next
 * node instead. -115 is passed along the chain to its last node, which then becomes the display.
 */
public final class FallbackNode extends ChildContainer {
    public FallbackNode next;

    public final boolean handleFallback(Widget widget, int key, int param) {
        switch (key) {
            // The receiving node detaches the widget handed to it; -116 relies on this to remove
            // each predecessor.
            case -118 -> {
                Widget.attachTo(null, widget);
                return true;
            }
            case -117 -> {
                GameEngine engine = hrcc.instance.engine;
                byte mode = engine.mode;
                FallbackNode targetNode = mode == 1 ? engine.display : next;
                ChildContainer parentRef = null;
                if (targetNode != null) {
                    // A node with no parent takes over the parent of the node it replaces.
                    if (parent == null) {
                        parentRef = targetNode.parent;
                    }
                    if (mode == 1) {
                        Widget.dispatchEvent(targetNode, -116, -1, this);
                        engine.display = this;
                    } else if (mode == 2) {
                        Widget.attachTo(null, targetNode);
                    }
                    if (parentRef != null) {
                        Widget.attachTo(parentRef, this);
                    }
                }
                // Every -117 ends with the held key cleared, a redraw and mode 0, even when there
                // is no target.
                engine.heldKey = 0;
                redraw();
                engine.mode = 0;
                return true;
            }
            case -116 -> {
                FallbackNode targetNode = (FallbackNode) widget;
                // Walks along next from the given node to this node, which must lie on that path,
                // unlinking each node and sending -118 to its successor so that the successor
                // detaches it.
                while (targetNode != this) {
                    FallbackNode nextNode = targetNode.next;
                    targetNode.next = null;
                    Widget.dispatchEvent(targetNode, -118, -1, nextNode);
                    targetNode = nextNode;
                }
                return true;
            }
            case -115 -> {
                if (next != null) {
                    Widget.attachTo(null, this);
                    Widget.dispatchEvent(widget, key, param, next);
                    return true;
                } else {
                    GameEngine engine = hrcc.instance.engine;
                    Widget.dispatchEvent(engine.display, -116, -1, this);
                    engine.display = this;
                    engine.mode = 0;
                    GameEngine engine1 = hrcc.instance.engine;
                    FallbackNode head = engine1.display;
                    FallbackNode nextNode = head.next;
                    if (nextNode != null) {
                        GameEngine engine3 = hrcc.instance.engine;
                        engine3.mode = 1;
                        engine3.redraw();
                        Widget.dispatchEvent(engine3.display, -117, -3, nextNode);
                    } else {
                        engine1.redraw();
                        engine1.display = null;
                        Widget.attachTo(null, head);
                    }
                    return true;
                }
            }
            default -> {
                return false;
            }
        }
    }
}
