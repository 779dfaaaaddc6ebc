/**
 * An image placed at a fixed point of the screen: frames of an atlas drawn at x, y.
 */
public final class Picture {
    public SpriteAtlas atlas;
    /**
     * Pixel position on the screen, held in a short.
     */
    public short x;
    public short y;
}
