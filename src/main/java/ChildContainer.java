public class ChildContainer extends Widget {
    public boolean clipped;
    public byte facing;
    public Widget firstChild;
    public Widget lastChild;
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
        Widget r = c.firstChild;
        int count = i;
        for (int step = 0; step < count; step++) {
            r = r.nextSibling;
        }
        return r;
    }

    /**
     * Sets the scroll origin absolutely; translate adds to it instead. Both re-run refreshClip so
     * children see the new origin.
     */
    public static void moveTo(short X, short Y, ChildContainer c) {
        c.originX = X;
        c.originY = Y;
        refreshClip(c);
    }

    /**
     * isRight picks which edge to align when the child is wider or taller than the container: true
     * aligns its far edge, false its near edge.
     */
    public static void snapAndMove(
        Widget w,
        boolean isRight,
        ChildContainer c) {
        short[] array_dx_dy = new short[2];
        computeOffset(array_dx_dy, w, isRight, c);
        translate(array_dx_dy[0], array_dx_dy[1], c);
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
     * Returns null both when w is the first child and when w is not in this container; removeChild
     * treats both cases as the head.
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
        short[] array_dx_dy,
        Widget child,
        boolean c,
        ChildContainer parent) {
        int dx = 0;
        int dy = 0;
        int ox = 0;
        int oy = 0;
        ChildContainer cur = child.parent;
        // Sums each intermediate container's offset (position minus its scroll origin) to get the
        // child's position in the parent's content space.
        while (cur != null && cur != parent) {
            ox += cur.posX - cur.originX;
            oy += cur.posY - cur.originY;
            cur = cur.parent;
        }
        // The walk reached the root without meeting parent, so parent is not an ancestor.
        if (cur == null) {
            array_dx_dy[0] = 0;
            array_dx_dy[1] = 0;
            return;
        }
        // x0 is the child's left edge relative to the visible area, x1 how far its right edge
        // overhangs it. Example: parent width 100, origin 0, child at 90 with width 30 gives x0 =
        // 90, x1 = 20, so dx = 20.
        int x0 = ox + child.posX - parent.originX;
        int y0 = oy + child.posY - parent.originY;
        int x1 = x0 + child.width - parent.width;
        int y1 = y0 + child.height - parent.height;
        boolean overW = child.width > parent.width;
        boolean overH = child.height > parent.height;
        if (overW) {
            dx = c ? x1 : x0;
        } else {
            // The x1 test runs second, so when both edges are out of view the overhang on the far
            // side wins.
            if (x0 < 0) dx = x0;
            if (x1 > 0) dx = x1;
        }
        if (overH) {
            dy = c ? y1 : y0;
        } else {
            if (y0 < 0) dy = y0;
            if (y1 > 0) dy = y1;
        }
        // Results are narrowed to short; offsets beyond the short range wrap.
        array_dx_dy[0] = (short) dx;
        array_dx_dy[1] = (short) dy;
    }

    final public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        for (Widget w = firstChild; w != null; w = w.nextSibling) {
            w.onVisibilityChanged(visible);
        }
        // Children are notified before the container's own event is sent, so listeners see a
        // consistent subtree.
        dispatchEvent(this, -122, visible ? 1 : 0, this);
    }

    public void draw(RectLayout rectLayout_LayoutMgr) {
        // Children draw in content space: shift by position minus scroll origin, and undo the same
        // shift at the end so the caller's offsets are restored.
        short dx = (short) (posX - originX);
        short dy = (short) (posY - originY);
        rectLayout_LayoutMgr.offsetX += dx;
        rectLayout_LayoutMgr.offsetY += dy;
        if (clipped) {
            // Intersect the current clip with this container's bounds
            short cx = (short) (rectLayout_LayoutMgr.clipX
                - rectLayout_LayoutMgr.offsetX);
            short cy = (short) (rectLayout_LayoutMgr.clipY
                - rectLayout_LayoutMgr.offsetY);
            short cw = rectLayout_LayoutMgr.clipW;
            short ch = rectLayout_LayoutMgr.clipH;
            short x0 = originX;
            short y0 = originY;
            short x1 = width;
            int x2 = cx + cw;
            int x3 = x0 + x1;
            int y2 = cy + ch;
            int y3 = y0 + height;
            // Clip and bounds are both in this container's content space here. An empty
            // intersection skips drawing children entirely.
            if (cx > x0) x0 = cx;
            if (cy > y0) y0 = cy;
            if (x2 < x3) x3 = x2;
            if (y2 < y3) y3 = y2;
            x1 = (short) (x3 - x0);
            short h = (short) (y3 - y0);
            if (x1 > 0 && h > 0) {
                RectLayout.setClipWithOffset(
                    x0, y0, x1, h, rectLayout_LayoutMgr);
                drawChildren(rectLayout_LayoutMgr, this);
                // Restores the caller's clip after the children have narrowed it.
                RectLayout.setClipWithOffset(
                    cx, cy, cw, ch, rectLayout_LayoutMgr);
            }
        } else {
            drawChildren(rectLayout_LayoutMgr, this);
        }
        rectLayout_LayoutMgr.offsetX += (short) -dx;
        rectLayout_LayoutMgr.offsetY += (short) -dy;
    }

    public void read(Bundle x) {
        readState(x, this);
        originX = Bundle.readShort(x);
        originY = Bundle.readShort(x);
        clipped = ResourceFile.readByte(x.stream) != 0;
        facing = ResourceFile.readByte(x.stream);
        // Fields are read in a fixed order; the stream layout must match the writer exactly.
        short count = Bundle.readShort(x);
        for (int c = 0; c < count; c += 1) {
            attachTo(
                this, (Widget) Bundle.readObject((byte) -59, true, false, x));
        }
    }

    public void applyState(int x, boolean apply, Motion m) {
        if (apply) {
            switch (x) {
                case 13:
                    short[] c = Motion.getCoords(m);
                    short x0 = c[0];
                    short y0 = c[1];
                    short cw = c[2];
                    short ch = c[3];
                    // Keeps the old position so the scroll origin moves by the same delta as the
                    // bounds, leaving the content fixed on screen.
                    short dx = posX;
                    short dy = posY;
                    Widget.setBounds(x0, y0, cw, ch, this);
                    translate((short) (x0 - dx), (short) (y0 - dy), this);
                    return;
            }
        } else {
            switch (x) {
                case 13:
                    Motion.setParams(posX, posY, width, height, m);
                    return;
            }
        }
        super.applyState(x, apply, m);
    }

    /**
     * Despite its name, this puts w at the head of the list, which drawChildren draws first.
     * Nothing happens when there are fewer than two children.
     */
    public static void bringToFront(Widget w, ChildContainer c) {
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
        RectLayout rectLayout_LayoutMgr, ChildContainer c) {
        for (Widget w = c.firstChild; w != null; w = w.nextSibling) {
            if (w.visible) w.draw(rectLayout_LayoutMgr);
        }
    }

    /**
     * lastChild is moved only when w was the tail. prev is found by a linear search from the head.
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
