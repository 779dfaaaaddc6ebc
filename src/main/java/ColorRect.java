public final class ColorRect extends Widget {
  public ColorRect() {
    rgb = new short[3];
  }

  public static void readColor(Bundle resource, ColorRect color) {
    Widget.readState(resource, color);

    // Each channel is one unsigned byte, giving 0 to 255.
    color.rgb[0] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    color.rgb[1] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    color.rgb[2] = (short) (ResourceFile.readByte(resource.stream) & 0xFF);
    /*
     * Color rectangles don't need to read any more data
     */
  }

  public final void draw(RectLayout layout) {
    int y0, y1, x0, x1, w, h;

    /*
     * Fetch the base position and size
     */
    x0 = posX;
    y0 = posY;
    w = width;
    h = height;

    /*
     * Fill the rectangle with the fill color
     */
    ((PaintBuffer) layout).graphics.setColor(rgb[0], rgb[1], rgb[2]);

    // Positions are wrapped to short, matching the graphics calls below.
    x0 = (short) (x0 + layout.offsetX);
    y0 = (short) (y0 + layout.offsetY);
    x1 = x0;
    y1 = y0;

    // The fill is clipped to the intersection of this rectangle and the current clip area.
    int clipRight = layout.clipX + layout.clipW;
    // From here x0 and y0 hold the right and bottom edges, and x1 and y1 the left and top.
    x0 += w;
    int clipBottom = layout.clipY + layout.clipH;
    y0 += h;

    if (layout.clipX > x1) {
      x1 = layout.clipX;
    }
    if (layout.clipY > y1) {
      y1 = layout.clipY;
    }
    if (clipRight < x0) {
      x0 = clipRight;
    }
    if (clipBottom < y0) {
      y0 = clipBottom;
    }

    ((PaintBuffer) layout).graphics.setClip((short) (x1), (short) (y1), (short) (x0 - x1),
            (short) (y0 - y1));
    ((PaintBuffer) layout).graphics.fillRect((short) (x1), (short) (y1), (short) (x0 - x1),
            (short) (y0 - y1));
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
          int[] params;
          short[] rgb;

          params = state.params;
          rgb = new short[3];
          if (state.kind != 0) {
            // Relative mode adds the offset to the stored base; the byte cast wraps the sum to 0
            // to 255, e.g. 250 + 10 gives 4.
            rgb[0] = (short) (((byte) (params[0] + params[4])) & 255);
            rgb[1] = (short) (((byte) (params[1] + params[5])) & 255);
            rgb[2] = (short) (((byte) (params[2] + params[6])) & 255);
          } else {
            rgb[0] = (short) ((byte) params[0] & 0xFF);
            rgb[1] = (short) ((byte) params[1] & 0xFF);
            rgb[2] = (short) ((byte) params[2] & 0xFF);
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
