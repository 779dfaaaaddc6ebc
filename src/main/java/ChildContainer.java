/**
 * Widget that keeps its children in a singly linked list, firstChild to lastChild through
 * nextSibling, and scrolls them by moving an origin. Static helpers add, remove and reorder
 * children or move the origin, and each one calls refreshClip afterwards. draw shifts the layout
 * offset by position minus origin, can narrow the clip to its own bounds, draws visible children
 * in list order, then undoes the shift. computeOffset climbs parent links to find how far the
 * origin must move to bring a child into view, and snapAndMove applies that move.
 */
public class ChildContainer extends Widget {
    public boolean clipped;
    public byte facing;
    public Widget firstChild;
    public Widget lastChild;
    /**
     * Scroll origin. draw shifts children by posX - originX, so a child placed at the origin
     * appears at the container's own position.
     */
    public short originX;
    public short originY;

    public ChildContainer() {
        facing = -1;
    }

    /**
     * Walks the sibling chain through nextSibling, so cost grows with i. No bounds check: an i at or
     * past the child count reaches a null and throws on the next step.
     */
    public static Widget childAt(int i, ChildContainer c) {
        Widget child = c.firstChild;
        for (int step = 0; step < i; step++) {
            child = child.nextSibling;
        }
        return child;
    }

    /**
     * Sets the origin outright, where translate adds to it.
     */
    public static void moveTo(short x, short y, ChildContainer c) {
        c.originX = x;
        c.originY = y;
        refreshClip(c);
    }

    /**
     * alignFarEdge picks which edge to align when the child is wider or taller than the container: true
     * aligns its far edge, false its near edge.
     */
    public static void snapAndMove(
        Widget w,
        boolean alignFarEdge,
        ChildContainer c) {
        short[] offset = new short[2];
        computeOffset(offset, w, alignFarEdge, c);
        // translate adds the offset to the origin, so a positive dx moves the content left by dx.
        translate(offset[0], offset[1], c);
    }

    /**
     * Children form a singly linked list through nextSibling, first to last. nextSibling is cleared
     * first so the new tail ends the list even if w came from another list.
     */
    public static void appendChild(Widget w, ChildContainer c) {
        Widget last = c.lastChild;
        w.nextSibling = null;
        if (last != null) {
            last.nextSibling = w;
        } else {
            c.firstChild = w;
        }
        c.lastChild = w;
        refreshClip(w);
    }

    /**
     * Returns null when w is the first child. When w is not in the list, the walk runs off the end
     * and returns the last child.
     */
    public static Widget previousSibling(Widget w, ChildContainer c) {
        Widget prev = null;
        Widget next = c.firstChild;
        while (next != null && w != next) {
            prev = next;
            next = next.nextSibling;
        }
        return prev;
    }

    // Scroll amount needed to bring the child into the parent's visible area;
    // zero when the child is not a descendant of the parent.
    public static void computeOffset(
        short[] offset,
        Widget child,
        boolean alignFarEdge,
        ChildContainer parent) {
        int dx = 0;
        int dy = 0;
        int ox = 0;
        int oy = 0;
        ChildContainer cur = child.parent;
        // Adds each intermediate container's position minus its origin, which gives the child's
        // position in the parent's content coordinates.
        while (cur != null && cur != parent) {
            ox += cur.posX - cur.originX;
            oy += cur.posY - cur.originY;
            cur = cur.parent;
        }
        if (cur == null) {
            offset[0] = 0;
            offset[1] = 0;
            return;
        }
        // x0 is the child's left edge measured from the visible left edge; x1 is how far its right
        // edge passes the visible right edge.
        int x0 = ox + child.posX - parent.originX;
        int y0 = oy + child.posY - parent.originY;
        int x1 = x0 + child.width - parent.width;
        int y1 = y0 + child.height - parent.height;
        boolean overW = child.width > parent.width;
        boolean overH = child.height > parent.height;
        // Example with parent width 100 and child width 40: x0 = 80 gives x1 = 20, so dx = 20; x0
        // = -10 gives x1 = -70, so dx = -10; x0 = 30 gives x1 = -30, so dx = 0.
        if (overW) {
            dx = alignFarEdge ? x1 : x0;
        } else {
            if (x0 < 0) dx = x0;
            if (x1 > 0) dx = x1;
        }
        if (overH) {
            dy = alignFarEdge ? y1 : y0;
        } else {
            if (y0 < 0) dy = y0;
            if (y1 > 0) dy = y1;
        }
        offset[0] = (short) dx;
        offset[1] = (short) dy;
    }

    final public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        for (Widget w = firstChild; w != null; w = w.nextSibling) {
            w.onVisibilityChanged(visible);
        }
        dispatchEvent(this, -122, visible ? 1 : 0, this);
    }

    public void draw(RectLayout rect) {
        short dx = (short) (posX - originX);
        short dy = (short) (posY - originY);
        rect.offsetX += dx;
        rect.offsetY += dy;
        if (clipped) {
            // Intersect the current clip with this container's bounds
            short cx = (short) (rect.clipX
                - rect.offsetX);
            short cy = (short) (rect.clipY
                - rect.offsetY);
            short cw = rect.clipW;
            short ch = rect.clipH;
            short x0 = originX;
            short y0 = originY;
            short w = width;
            // cx and cy are the current clip in this container's content coordinates, so they can
            // be compared directly with the origin-based bounds.
            int clipRight = cx + cw;
            int right = x0 + w;
            int clipBottom = cy + ch;
            int bottom = y0 + height;
            if (cx > x0) x0 = cx;
            if (cy > y0) y0 = cy;
            if (clipRight < right) right = clipRight;
            if (clipBottom < bottom) bottom = clipBottom;
            w = (short) (right - x0);
            short h = (short) (bottom - y0);
            // When the intersection is empty no child is drawn. Otherwise the saved outer clip is
            // put back afterwards, so siblings drawn later see it unchanged.
            if (w > 0 && h > 0) {
                RectLayout.setClipWithOffset(
                    x0, y0, w, h, rect);
                drawChildren(rect, this);
                RectLayout.setClipWithOffset(
                    cx, cy, cw, ch, rect);
            }
        } else {
            drawChildren(rect, this);
        }
        rect.offsetX += -dx;
        rect.offsetY += -dy;
    }

    /**
     * Reads in fixed order: base state, origin x and y, clipped byte, facing byte, then a short
     * count followed by that many widgets, attached in order.
     */
    public void read(Bundle bundle) {
        readState(bundle, this);
        originX = Bundle.readShort(bundle);
        originY = Bundle.readShort(bundle);
        clipped = ResourceFile.readByte(bundle.stream) != 0;
        facing = ResourceFile.readByte(bundle.stream);
        short count = Bundle.readShort(bundle);
        for (int i = 0; i < count; i += 1) {
            attachTo(
                this, (Widget) Bundle.readObject((byte) -59, true, false, bundle));
        }
    }

    /**
     * For code 13, a write sets the bounds from the motion's four coords and shifts the origin by
     * the same move as the position, so posX - originX and the children's screen places stay the
     * same. A read copies position and size into the motion. Other codes go to the superclass.
     */
    public void applyState(int code, boolean write, Motion motion) {
        if (write) {
            switch (code) {
                case 13:
                    short[] coords = Motion.getCoords(motion);
                    short x0 = coords[0];
                    short y0 = coords[1];
                    short cw = coords[2];
                    short ch = coords[3];
                    short oldX = posX;
                    short oldY = posY;
                    Widget.setBounds(x0, y0, cw, ch, this);
                    translate((short) (x0 - oldX), (short) (y0 - oldY), this);
                    return;
            }
        } else {
            switch (code) {
                case 13:
                    Motion.setParams(posX, posY, width, height, motion);
                    return;
            }
        }
        super.applyState(code, write, motion);
    }

    /**
     * Puts w at the head of the list, which drawChildren draws first. Nothing happens when there
     * are fewer than two children.
     */
    public static void moveToHead(Widget w, ChildContainer c) {
        if (c.lastChild != c.firstChild) {
            removeChild(w, c);
            w.nextSibling = c.firstChild;
            c.firstChild = w;
        }
    }

    public static void translate(short dx, short dy, ChildContainer c) {
        c.originX += dx;
        c.originY += dy;
        refreshClip(c);
    }

    public static void drawChildren(
        RectLayout rect, ChildContainer c) {
        for (Widget w = c.firstChild; w != null; w = w.nextSibling) {
            if (w.visible) w.draw(rect);
        }
    }

    /**
     * w must be a child of c. Its predecessor, or firstChild, is pointed at its successor, and
     * lastChild moves back when w was the tail.
     */
    public static void removeChild(Widget w, ChildContainer c) {
        Widget next = w.nextSibling;
        Widget prev = previousSibling(w, c);
        if (next == null) {
            c.lastChild = prev;
        }
        if (prev != null) {
            prev.nextSibling = next;
        } else {
            c.firstChild = next;
        }
        w.nextSibling = null;
        refreshClip(w);
    }
}
