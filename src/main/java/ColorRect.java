public final class ColorRect extends Widget {
  public ColorRect() {
    rgb = new short[3];
  }

  public static void readColor(Bundle resource, ColorRect color) {
    ColorRect g;
    g = color;

    Widget.readState(resource, g);

    // Each channel is one unsigned byte, giving 0 to 255.
    g.rgb[0] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    g.rgb[1] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    g.rgb[2] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    /*
     * Color rectangles don't need to read any more data
     */
  }

  public final void draw(RectLayout offset) {
    int t0, t1, x0, x1, w, h;
    ColorRect rect = this;
    Widget layer = rect;

    /*
     * Fetch the base position and size
     */
    x0 = layer.posX;
    t0 = layer.posY;
    w = layer.width;
    h = layer.height;

    /*
     * Fill the rectangle with the fill color
     */
    ((PaintBuffer) offset).graphics.setColor(rect.rgb[0], rect.rgb[1], rect.rgb[2]);

    // Positions are wrapped to short, matching the graphics calls below.
    x0 = (short) (x0 + offset.offsetX);
    t0 = (short) (t0 + offset.offsetY);
    x1 = x0;
    t1 = t0;

    // The fill is clipped to the intersection of this rectangle and the current clip area.
    int x1clip = offset.clipX + offset.clipW;
    // From here x0 and t0 hold the right and bottom edges, and x1 and t1 the left and top.
    x0 += w;
    int t1clip = offset.clipY + offset.clipH;
    t0 += h;

    if (offset.clipX > x1) {
      x1 = offset.clipX;
    }
    if (offset.clipY > t1) {
      t1 = offset.clipY;
    }
    if (x1clip < x0) {
      x0 = x1clip;
    }
    if (t1clip < t0) {
      t0 = t1clip;
    }

    ((PaintBuffer) offset).graphics.setClip((short) (x1), (short) (t1), (short) (x0 - x1),
            (short) (t0 - t1));
    ((PaintBuffer) offset).graphics.fillRect((short) (x1), (short) (t1), (short) (x0 - x1),
            (short) (t0 - t1));
  }

  /**
   * Apply a visual state change to this widget.
   *
   * @param type type of state to apply
   * @param apply <code>true</code> to apply the change, <code>false</code> to store the
   * current value in the state
   * @param state interpolation state structure
   */
  public final void applyState(int type, boolean apply, Motion state) {
    switch (type) {
      case 8:
        /*
         * Fill color
         */
        if (apply) {
          int[] st;
          short[] rgb;

          st = state.params;
          rgb = new short[3];
          if (state.kind != 0) {
            // Relative mode adds the offset to the stored base; the byte cast wraps the sum to 0
            // to 255, e.g. 250 + 10 gives 4.
            rgb[0] = (short) (((byte) (st[0] + st[4])) & 255);
            rgb[1] = (short) (((byte) (st[1] + st[5])) & 255);
            rgb[2] = (short) (((byte) (st[2] + st[6])) & 255);
          } else {
            rgb[0] = (short) ((byte) st[0] & 0xFF);
            rgb[1] = (short) ((byte) st[1] & 0xFF);
            rgb[2] = (short) ((byte) st[2] & 0xFF);
          }

          // Redraw only when a channel actually changed.
          if (!(this.rgb[0] == rgb[0] && this.rgb[1] == rgb[1] && this.rgb[2] == rgb[2])) {
            /*
             * The color changed: store it and redraw.
             */
            this.rgb[0] = rgb[0];
            this.rgb[1] = rgb[1];
            this.rgb[2] = rgb[2];
            Widget.refreshClip(this);
          }
        } else {
          /*
           * Store the current color as the base for relative changes
           */
          state.params[4] = rgb[0];
          state.params[5] = rgb[1];
          state.params[6] = rgb[2];
        }
        break;

      default:
        super.applyState(type, apply, state);
        break;
    }
  }

  /**
   * The current fill color of this rectangle, in the order red, green, blue.
   */
  public short[] rgb;
}
