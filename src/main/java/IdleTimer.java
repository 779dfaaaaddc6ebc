/**
 * Tracks the cheat-code keys (SceneNode.handleEvent). The keys in buffer (frames of them) switch
 * to code entry; the codes typed then are kept in slots. screen ticks the timer while keys come
 * in, and 3 s without a key resets it.
 */
public final class IdleTimer extends EventHandler {
    public int[] buffer;
    public int frames;
    public int elapsed;
    // The longest code in the SlotTable is 8 keys (prefix 4 + 4 digits).
    public int[] slots = new int[8];
    public boolean dirty;
    public int idleTicks;
    public int savedValue;
    public DelegatingWidget screen = new DelegatingWidget();

    public IdleTimer() {
        screen.target = this;
    }

    public void onEvent(int time, int delta) {
        idleTicks += delta;
        if (idleTicks >= 3000) {
            reset(this);
        }
    }

    /**
     * Leaves code entry, giving the ModeSwitch back the mode it had before, and stops the timer.
     */
    public static void reset(IdleTimer timer) {
        if (timer.dirty) {
            timer.dirty = false;
            ModeSwitch.setMode(timer.savedValue, ((StoreScreen) hrcc.instance.engine).context.modeSwitch);
        }
        timer.elapsed = 0;
        timer.idleTicks = 0;
        hrcc.instance.engine.eventQueue.remove(timer.screen);
    }
}
