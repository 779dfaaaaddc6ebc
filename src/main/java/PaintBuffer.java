import javax.microedition.lcdui.Graphics;

/**
 * The RectLayout the canvas paints through: it collects the dirty rectangles and holds the
 * Graphics of the paint in progress.
 */
public final class PaintBuffer extends RectLayout {
    public Graphics graphics;

    /**
     * hrcc.run passes the canvas width, height and 0.
     */
    public PaintBuffer(int[] size) {
        super(size);
    }
}
