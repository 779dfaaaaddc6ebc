/**
 * One cache entry; mode 31 and refCount 0 are the released state.
 */
public final class SpriteSlot {
    public Bundle sprite;
    public int id = 105;
    public boolean dirty;
    public short mode = 31;
    public int refCount;

    public static boolean isLoaded(SpriteSlot spriteSlot) {
        return spriteSlot.sprite != null && Bundle.isReady(spriteSlot.sprite);
    }
}
