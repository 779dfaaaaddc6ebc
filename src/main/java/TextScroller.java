public final class TextScroller extends ChildContainer {
  /** X position at which fitting text stops scrolling and starts to blink. */
  public int resetX;
  public int flags;
  public int index;
  public NullTermString buffers[];
  /** 0 idle, 1 waiting for the delay, 2 scrolling, 3 blinking. */
  public int state;
  public int timer;
  public int delay;
  public boolean pendingReset;
  /**
   * The view associated with the TextScroller
   */
  public TextBlock view;
  /** True if the text fits within the line width. */
  public boolean fits;
  /** Width of the line in pixels. */
  public int lineWidth;

  /**
   * Moves the text a relative number of pixels and wraps it if needed. Positive values will
   * move the text right, while negative values will move the text left.
   *
   * @param pixels the relative number of pixels to move the text
   */
  private static void moveBy(int pixels,TextScroller ts) {
    TextBlock view;
    view = ts.view;

    Widget.setPosition((short) (view.posX + pixels), view.posY, view);
    scrollStep(ts);
  }

  public TextScroller(TextBlock view, int style, int pause) {
    this.flags = style;

    this.state = 0;
    this.view = view;
    this.buffers = new NullTermString[2];
    this.lineWidth = view.parent.width;
    this.delay = pause;
    this.index = 0;
  }

  /**
   * Wraps the view once it has scrolled past its left edge. Without flag 2 the text is moved
   * back by half its width. With flag 2 the next buffered text is laid out and, if the text
   * fits, it restarts from the right edge of the line.
   */
  private static void scrollStep(TextScroller ts) {
    short x, width;
    x = ts.view.posX;
    width = ts.view.width;
    // Without flag 2 the view holds the text twice, so half its width rounded up is one copy; e.g.
    // width 201 gives 101, and moving right by that once x reaches -101 loops seamlessly.
    if ((ts.flags & 2) == 0) {
      width = (short) ((width >> 1) + (width & 1));
      if (x <= -width) {
        moveBy(width, ts);
      }
    } else if (x <= -width) {
      if (ts.buffers[1] != null && ts.buffers[1] != null) {
        // Toggles index between 0 and 1, alternating the two buffered texts each time the view
        // leaves the left edge.
        ts.index++;
        if (2 == ts.index) {
          ts.index = 0;
        }
        layoutText(ts.buffers[ts.index], ts);
      }
      // Fitting text restarts at the right edge of the line and is marked to stop at resetX and
      // blink.
      if (ts.fits) {
        Widget.setPosition((short) ts.lineWidth, ts.view.posY, ts.view);
        // Recursing here re-checks the wrap at the new position; a line width of zero or less
        // would recurse again.
        scrollStep(ts);
        ts.pendingReset = true;
      }
    }
  }

  /*
   * Stops scrolling and releases the view and the buffers.
   */
  public static void reset(TextScroller ts) {
    // Removing from the animation group stops update calls; the view is dropped so it is no longer
    // driven after reset.
    ts.state = 0;
    hrcc.instance.engine.eventQueue.remove(ts);
    for (int i = 0; i < 2; i++) {
      ts.buffers[i] = null;
    }
    ts.view = null;
  }

  /**
   * Update the TextScroller.
   *
   * @param total the total time
   * @param elapsed the time since the last update
   */
  public final void update(int total, int elapsed) {
    super.update(total, elapsed);

    if (state == 0) {
      return;
    }

    switch (state) {
      case 1:
        // While waiting, the delay counts down; any leftover time past zero carries into scrolling
        // in the same update.
        if (timer > elapsed) {
          timer -= elapsed;
          return;
        }
        state = 2;
      // falls through
      case 2:
        timer -= elapsed;
        // One pixel left per 18 time units; a large gap moves several pixels at once, e.g.
        // elapsed 40 from timer 0 gives 3 steps and leaves timer at 14.
        while (timer <= 0) {
          timer += 18;
          moveBy(-1, this);
        }
        // Snaps to resetX exactly, since the text may have stepped past it within one update.
        if (pendingReset && view.posX <= resetX) {
          pendingReset = false;
          Widget.setPosition((short) resetX, view.posY, view);
          scrollStep(this);

          timer = 900;
          state = 3;
          return;
        }
        break;

      case 3:
        timer -= elapsed;
        if (timer > 0) {
          // Toggles visibility every 180 units, so a 900-unit blink shows and hides the text for
          // alternating 180-unit spans.
          Widget.setVisible(((timer / 180) & 1) == 0, view);
          return;
        }
        // With flag 1 the blink repeats indefinitely instead of returning to scrolling.
        if ((flags & 1) != 0) {
          timer = 900;
          return;
        }
        Widget.setVisible(true, view);
        state = 2;
        break;
    }

    return;
  }

  /*
   * Set up the TextScroller so that text is scrolled
   */
  private static void layoutText(NullTermString srcStr, TextScroller ts) {
    int w, x, delta;
    boolean flag1;
    TextLayout font;
    NullTermString space;

    /*
     * Reset internal state and stop animating
     */ 
    ts.state = 0;
    hrcc.instance.engine.eventQueue.remove(ts);
    NullTermString str = new NullTermString();
    // The working copy starts with the source text; padding may be added around it below.
    NullTermString.concat(srcStr.chars, str);
    /*
     * Determine if the text fits within the line
     */
    font = ts.view.font;
    w = TextLayout.measure(srcStr, font);
    // A margin of 10 pixels is kept; text must be narrower than the line minus 10 to count as
    // fitting.
    ts.fits = w < (ts.lineWidth - 10);

    flag1 = ((ts.flags & 1) != 0);
    boolean flag2 = ((ts.flags & 2) != 0);

    /*
     * With flag 1, fitting text is centered and only scrolls if flag 2 is set too.
     */
    boolean centred = ts.fits & flag1;
    // Animation runs unless the text is centered and static, i.e. unless it fits, flag 1 is set
    // and flag 2 is clear.
    boolean animate = ((!centred) | flag2);

    ts.pendingReset = ts.fits & flag2;

    // Free space on the line, negative when the text overflows; half of it centers the text.
    delta = ts.lineWidth - w;

    if (ts.pendingReset) {
      ts.resetX = delta >> 1;
    }

    if (centred) {
      Widget.setPosition((short) (delta >> 1), ts.view.posY, ts.view);
    } else {
      Widget.setPosition((short) ts.lineWidth, ts.view.posY, ts.view);
      scrollStep(ts);
      /*
       * Without a second text, the text is repeated with spaces after each copy so that it
       * loops.
       */
      if (!ts.pendingReset) {
        if (ts.buffers[1] == null) {
          space = new NullTermString(StringUtils.toShortArray(" "));
          x = TextLayout.measureRange(space, 0, 1, false, true, font);
          /*
           * If the text fits, only enough spaces to fill the rest of the line will be
           * needed.
           */
          w = ts.lineWidth / (x << 1);
          if (ts.fits) {
            // Fitting text gets padding the size of the remaining free space per side instead.
            w = delta / x;
          }
          NullTermString pad = new NullTermString();
          for (x = 0; x < w; x++) {
            NullTermString.concat(space.chars, pad);
          }
          // Layout is pad, text, pad, text, pad, so the second half of the view matches the first
          // and the half-width wrap in scrollStep loops.
          NullTermString.concat(pad.chars, str);
          NullTermString.concat(srcStr.chars, str);
          NullTermString.concat(pad.chars, str);
        }
      }
    }

    // The view is sized to the padded string, which scrollStep relies on for its wrap point.
    Widget.setSize((short) TextLayout.measure(str, font), ts.view.height, ts.view);
    TextBlock.setText(new NullTermString(str), ts.view);
    Widget.setVisible(true, ts.view);
    if (animate) {
      ts.state = 1;
      ts.timer = ts.delay;
      hrcc.instance.engine.eventQueue.add(ts);
    }

    return;
  }

  /**
   * Set the TextScroller text. Scrolling restarts only if the text differs from the current
   * one.
   *
   * @param text the text to set
   * @param alternate the text to alternate with, or null
   */
  public static void setText(NullTermString text, NullTermString alternate, TextScroller ts) {
    boolean changed;

    if (text == null) {
      return;
    }
    // Compared before overwriting, so setting the same first text again keeps the scroll position.
    changed = (ts.buffers[0] == null || !NullTermString.contentEquals(ts.buffers[0], text));
    /*
     * Store the texts to alternate between.
     */
    ts.buffers[0] = null;
    ts.buffers[0] = new NullTermString(text);
    ts.buffers[1] = null;
    if (alternate != null) {
      ts.buffers[1] = new NullTermString(alternate);
      // Index is reset only when a second text is given; without one, scrollStep does not
      // alternate.
      ts.index = 0;
    }

    if (changed) {
      layoutText(ts.buffers[0], ts);
    }
  }
}
