public final class SlotPool {
    public int count;

    public SpriteSlot[] primary;
    public SpriteSlot[] secondary = null;

    /**
     * Playback is stopped and the screen state cleared before the four primary sprites go back to
     * the cache.
     */
    public static void release(SlotPool o) {
        InputController ik = ((StoreScreen) hrcc.instance.engine).context.selector;
        InputController.stopPlayback(ik);
        InputController.resetPlayback(ik);
        ik.defaultBank = null;
        releaseAll(o.primary, 4, o);
    }

    public static void releaseAll(SpriteSlot[] arr, int count, SlotPool o) {
        for (int i = 0; i < count; i++) {
            // Entries are set to null after release, so calling this a second time does nothing.
            if (arr[i] != null) {
                SpriteCache.releaseSprite(arr[i], ((StoreScreen) hrcc.instance.engine).context.sprites);
                arr[i] = null;
            }
        }
    }

    public SlotPool() {
        primary = null;
        secondary = new SpriteSlot[8];
        primary = new SpriteSlot[4];
    }
}
