/**
 * Holds four primary and eight secondary sprite slots; release stops the context selector's
 * playback, drops its default bank and returns the primary slots to the sprite cache.
 */
public final class SlotPool {
    public int loadedMode;

    public SpriteSlot[] primary;
    public SpriteSlot[] secondary = null;

    public static void release(SlotPool pool) {
        InputController sound = ((StoreScreen) hrcc.instance.engine).context.selector;
        InputController.stopPlayback(sound);
        InputController.resetPlayback(sound);
        sound.defaultBank = null;
        releaseAll(pool.primary, 4, pool);
    }

    /**
     * Releases the first count entries and nulls them, so a second call skips them; count must not
     * exceed the array length.
     */
    public static void releaseAll(SpriteSlot[] slots, int count, SlotPool pool) {
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) {
                SpriteCache.releaseSprite(slots[i], ((StoreScreen) hrcc.instance.engine).context.sprites);
                slots[i] = null;
            }
        }
    }

    public SlotPool() {
        primary = null;
        secondary = new SpriteSlot[8];
        primary = new SpriteSlot[4];
    }
}
