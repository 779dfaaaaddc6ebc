/**
 * Tracks the cheat-code keys (SceneNode.handleEvent). The keys in triggerKeys (triggerLength of
 * them) switch to code entry; the codes typed then are kept in enteredKeys. queueNode ticks the
 * timer while keys come in, and 3 s without a key resets it.
 */
public final class IdleTimer extends EventHandler {
    public int[] triggerKeys;
    public int triggerLength;
    public int keyCount;
    // The longest code in the SlotTable is 8 keys (prefix 4 + 4 digits).
    public int[] enteredKeys = new int[8];
    public boolean enteringCode;
    public int idleTicks;
    public int savedMode;
    public DelegatingWidget queueNode = new DelegatingWidget();

    public IdleTimer() {
        // The queue node passes the engine's ticks on to this timer.
        queueNode.target = this;
    }

    public void onEvent(int time, int delta) {
        idleTicks += delta;
        // After 3000 ms in all since the last reset, code entry is abandoned.
        if (idleTicks >= 3000) {
            reset(this);
        }
    }

    /**
     * Leaves code entry, giving the ModeSwitch back the mode it had before, and stops the timer.
     */
    public static void reset(IdleTimer timer) {
        if (timer.enteringCode) {
            timer.enteringCode = false;
            ModeSwitch.setMode(timer.savedMode, ((StoreScreen) hrcc.instance.engine).context.modeSwitch);
        }
        timer.keyCount = 0;
        timer.idleTicks = 0;
        // Taking the node out of the queue stops the ticks until it is queued again.
        hrcc.instance.engine.eventQueue.remove(timer.queueNode);
    }
}
