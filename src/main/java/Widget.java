/**
 * Base for positioned elements in a parent tree whose root is the engine, each of which can be
 * shown or hidden. Positions are relative to the parent and shifted by the parent's origin, so
 * absolute coordinates add each ancestor's position less its origin. Every geometry or visibility
 * change calls refreshClip before and after, marking the old and new screen areas in the shared
 * paint buffer. Events bubble from a widget up through its parents, and focus follows the engine's
 * current screen.
 */
public abstract class Widget extends Element {
    public short width;
    public Widget nextSibling;
    public ChildContainer parent;
    public short posX;
    public boolean visible = true;
    public short posY;
    public short height;

    /**
     * A widget on screen has its area marked and gets onVisibilityChanged(false) while still
     * attached, before removal; after appending, the same happens with true. A null parent only
     * detaches.
     */
    public static void attachTo(ChildContainer parent, Widget widget) {
        ChildContainer oldParent = widget.parent;
        if (oldParent != null) {
            if (isOnScreen(widget)) {
                refreshClip(widget);
                widget.onVisibilityChanged(false);
            }
            ChildContainer.removeChild(widget, oldParent);
        }
        widget.parent = parent;
        if (parent != null) {
            ChildContainer.appendChild(widget, parent);
            if (isOnScreen(widget)) {
                refreshClip(widget);
                widget.onVisibilityChanged(true);
            }
        }
    }

    /**
     * The item counts as its own descendant; reaching null ends the walk with false.
     */
    public static boolean isDescendantOf(Widget item, Widget ancestor) {
        while (true) {
            if (item == null) return false;
            if (item == ancestor) return true;
            item = item.parent;
        }
    }

    /**
     * E.g. posX 10 in a root parent at posX 20 with originX 5 gives 10 + 20 - 5 = 25.
     */
    public static short getAbsoluteX(Widget widget) {
        ChildContainer parent = widget.parent;
        if (parent == null) {
            return widget.posX;
        } else {
            return (short) (widget.posX + getAbsoluteX(parent) - parent.originX);
        }
    }

    /**
     * Counts the depth of each tree so updateVisibleFlags gets how much deeper the new screen is than the
     * old one.
     */
    public void takeFocus() {
        GameEngine engine = hrcc.instance.engine;
        Widget newTree = this.self();
        // The current screen must not be null, since its parent chain is walked below.
        Widget oldTree = engine.currentScreen;
        engine.currentScreen = newTree;

        Widget screen = newTree;
        int newTreeDepth = 0;
        do {
            newTreeDepth++;
        } while ((screen = screen.parent) != null);

        screen = oldTree;
        int oldTreeDepth = 0;
        do {
            oldTreeDepth++;
        } while ((screen = screen.parent) != null);

        GameEngine.updateVisibleFlags(oldTree, newTree, newTreeDepth - oldTreeDepth);
    }

    public void redraw() {
        refreshClip(this);
    }

    /**
     * Hands focus back to the engine itself.
     */
    public void releaseFocus() {
        hrcc.instance.engine.takeFocus();
    }

    public Widget self() {
        return this;
    }

    public abstract void draw(RectLayout rect);

    public boolean handleEvent(Widget source, int code, int value) {
        return false;
    }

    public boolean handleFallback(Widget source, int code, int value) {
        return false;
    }

    /**
     * Hiding the current screen returns focus to the engine.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            GameEngine engine = hrcc.instance.engine;
            if (engine.currentScreen == this) {
                engine.takeFocus();
            }
        }
    }

    /**
     * With write set, motion values are applied. Codes 1, 2 and 3 read x and y from params 0 and
     * 1, which for any kind other than 0 are offsets added to params 4 and 5. Without write, the
     * current size or position is stored into params 4 and 5 as that base. Codes not handled here
     * go to the parent class.
     */
    public void applyState(int code, boolean write, Motion motion) {
        if (write) {
            short valueX = 0;
            short valueY = 0;
            if (code == 1 || code == 2 || code == 3) {
                int[] val = motion.params;
                if (motion.kind == 0) {
                    valueX = (short) val[0];
                } else {
                    valueX = (short) (val[0] + val[4]);
                }
                val = motion.params;
                if (motion.kind == 0) {
                    valueY = (short) val[1];
                } else {
                    valueY = (short) (val[1] + val[5]);
                }
            }
            switch (code) {
                case 2:
                    setSize(valueX, valueY, this);
                    return;
                // Code 3 resizes around the centre: width 100 at posX 0 becoming 60 gives posX 0 +
                // 50 - 30 = 20.
                case 3:
                    setBounds(
                            (short) (posX + (this.width >> 1) - (valueX >> 1)),
                            (short) (posY + (this.height >> 1) - (valueY >> 1)),
                            valueX,
                            valueY,
                            this
                    );
                    return;
                case 1:
                    setPosition(valueX, valueY, this);
                    return;
                case 4:
                    short[] coords = Motion.getCoords(motion);
                    Widget.setBounds(coords[0], coords[1], coords[2], coords[3], this);
                    return;
                // Only the lowest bit of the motion's current x decides visibility.
                case 5:
                    boolean show = (Motion.getCurrentX(motion) & 1) != 0;
                    setVisible(show, this);
                    return;
                default:
                    break;
            }
        } else if (code == 5) {
            Motion.setReverse(visible, motion);
            return;
        } else if (code == 2 || code == 3) {
            motion.params[4] = width;
            motion.params[5] = height;
            return;
        } else if (code == 1) {
            motion.params[4] = posX;
            motion.params[5] = posY;
            return;
        } else if (code == 4) {
            Motion.setParams(posX, posY, width, height, motion);
            return;
        }
        super.applyState(code, write, motion);
    }

    public void onVisibleChanged() {}

    public void onSizeChanged() {}

    /**
     * Marking before and after the change repaints both the old and the new area; onSizeChanged
     * runs between them, so any relayout it does is included in the second mark.
     */
    public static void setSize(short w, short h, Widget self) {
        refreshClip(self);
        self.width = w;
        self.height = h;
        self.onSizeChanged();
        refreshClip(self);
    }

    public static void setBounds(short posX, short posY, short width, short height, Widget widget) {
        refreshClip(widget);
        widget.posX = posX;
        widget.posY = posY;
        widget.width = width;
        widget.height = height;
        widget.onSizeChanged();
        refreshClip(widget);
    }

    /**
     * Since refreshClip skips hidden widgets, only the mark made while visible takes effect:
     * before the change when hiding, after it when showing.
     */
    public static void setVisible(boolean visible, Widget widget) {
        if (widget.visible != visible) {
            refreshClip(widget);
            widget.visible = visible;
            widget.onVisibleChanged();
            refreshClip(widget);
        }
    }

    // Offers the event to the target and then to each of its parents until one handles it
    public static void dispatchEvent(Widget source, int code, int value, Widget target) {
        do {
            if (target.handleEvent(source, code, value)) {
                return;
            }
            // Each level tries handleEvent and then handleFallback before the event moves to its
            // parent.
            if (target.handleFallback(source, code, value)) {
                return;
            }
        } while ((target = target.parent) != null);
    }

    /**
     * Reads four shorts in the order x, y, width, height, then one byte whose low bit is
     * visibility; the stream must hold them in that order. No repaint is marked.
     */
    public static void readState(Bundle bundle, Widget widget) {
        widget.posX = Bundle.readShort(bundle);
        widget.posY = Bundle.readShort(bundle);
        widget.width = Bundle.readShort(bundle);
        widget.height = Bundle.readShort(bundle);
        widget.visible = (ResourceFile.readByte(bundle.stream) & 1) != 0;
    }

    public static short getAbsoluteY(Widget child) {
        ChildContainer parent = child.parent;
        if (parent == null) {
            return child.posY;
        } else {
            return (short) (child.posY + getAbsoluteY(parent) - parent.originY);
        }
    }

    /**
     * E.g. a 40-wide widget in a 120-wide container at x 0 gets posX 40. It neither marks a
     * repaint nor calls onSizeChanged.
     */
    public static void centerIn(short containerX, short containerY, short containerWidth, short containerHeight, Widget widget) {
        widget.posX = (short) (containerX + ((containerWidth - widget.width) >> 1));
        widget.posY = (short) (containerY + ((containerHeight - widget.height) >> 1));
    }

    /**
     * onSizeChanged is called even though only the position changes.
     */
    public static void setPosition(short posX, short posY, Widget widget) {
        refreshClip(widget);
        widget.posX = posX;
        widget.posY = posY;
        widget.onSizeChanged();
        refreshClip(widget);
    }

    /**
     * Marks the widget's screen rectangle in the paint buffer only if it and every ancestor are
     * visible and the chain ends at the engine; otherwise it returns without marking. Offsets add
     * each ancestor's position minus its origin, e.g. a widget at x 5 inside a parent at x 10
     * under an engine at 0, both with origin 0, is marked at x 15.
     */
    public static void refreshClip(Widget self) {
        if (self.visible) {
            RectLayout clip = SoundHolder.paintBuffer;
            short selfX = self.posX;
            short selfY = self.posY;
            short selfWidth = self.width;
            short selfHeight = self.height;
            ChildContainer parent = self.parent;
            if (parent != null) {
                Widget screen = self;
                short totalX = 0;
                short totalY = 0;
                while (parent != null) {
                    if (parent.visible) {
                        totalX = (short) (totalX + parent.posX - parent.originX);
                        totalY = (short) (totalY + parent.posY - parent.originY);
                        screen = parent;
                        parent = parent.parent;
                        continue;
                    } else {
                        return;
                    }
                }
                if (hrcc.instance.engine != screen) {
                    return;
                }
                short x = (short) (totalX + selfX);
                short y = (short) (totalY + selfY);
                // Adding the origin back cancels the parent's own scroll, giving the parent's
                // top-left corner on screen.
                short parentLeft = (short) (totalX + self.parent.originX);
                short parentTop = (short) (totalY + self.parent.originY);
                int parentRight = parentLeft + self.parent.width;
                int right = x + selfWidth;
                int parentBottom = parentTop + self.parent.height;
                int bottom = y + selfHeight;
                // A clipped parent cuts the widget rect to its visible rect (a widget fully outside
                // gives a negative width or height); an unclipped one lets it draw beyond, so no cut.
                if (self.parent.clipped) {
                    if (parentLeft > x) {
                        x = parentLeft;
                    }
                    if (parentTop > y) {
                        y = parentTop;
                    }
                    if (parentRight < right) {
                        right = parentRight;
                    }
                    if (parentBottom < bottom) {
                        bottom = parentBottom;
                    }
                }
                RectLayout.placeRect(x, y, (short) (right - x), (short) (bottom - y), clip);
                return;
            } else if (self == hrcc.instance.engine) {
                RectLayout.placeRect(selfX, selfY, selfWidth, selfHeight, clip);
                return;
            }
        }
    }

    /**
     * Sends event -128 with 1 for focus and 0 for its loss, starting at the widget and bubbling
     * up.
     */
    public static void setFocused(boolean focused, Widget widget) {
        int flag = focused ? 1 : 0;
        dispatchEvent(widget, -128, flag, widget);
    }

    /**
     * True only when the topmost ancestor is the engine.
     */
    public static boolean isOnScreen(Widget widget) {
        Widget root;
        for (root = widget; root.parent != null; root = root.parent);
        return root == hrcc.instance.engine;
    }
}
