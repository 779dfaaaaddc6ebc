/**
 * Base for a screen slot that owns one ScreenTask. It stores its index, phase and context, and
 * supplies default ids and input handlers that do nothing. finish starts the task's closing, and
 * resetPhase returns the screen to phase 0 when the task is removed.
 */
public abstract class ScreenBase extends EventHandler {
    public TimedState layout;
    public GameScreen context;
    public int phase;
    public int index;
    public ScreenTask activeTask;


    public int getNextScreenId() {
        return 0x23;
    }


    public int getPrevScreenId() {
        return 0x22;
    }


    public abstract void onUpdate();


    public static void finish(int phase, ScreenBase screen) {

        screen.phase = phase;

        ToggleControl control = screen.context.buttons[0].control;
        ToggleControl.setEnabled(false, control);
        Widget.setVisible(false, control);

        ScreenTask task = screen.activeTask;
        // Stage 4 marks the task as closing. With no effect to play, the else branch below sets
        // stage 5 at once, and forwardUpdate handles that stage by removing the task.
        task.stage = 4;

        ((StoreScreen) hrcc.instance.engine).redraw();
        int index = ((ScreenBase) task.target).index;

        if (task.enterEffect != null &&
                task.isReusable()) {

            // Play the enter effect backwards
            ActiveSlot slot = task.enterEffect;
            slot.owner = task;
            slot.slotIndex = index;
            ScrollBinding.setScale(-1, task.enterEffect);
            ScrollBinding.resetOffset(-1, task.enterEffect);
        } else {

            if (task.exitEffect != null) {

                ActiveSlot slot = task.exitEffect;
                slot.owner = task;
                slot.slotIndex = index;
                ScrollBinding.resetOffset(-1, task.exitEffect);
            } else {
                task.stage = 5;
            }
        }
    }


    public boolean handleInput(int action) {

        return false;
    }


    public void onHide() {
    }


    public void resetPhase() {
        int previous = this.phase;
        this.phase = 0;
        // The previous phase is passed on, and the result of isInputHeld is not used.
        context.isInputHeld(previous);
    }


    public boolean onTouch(int key) {
        return false;
    }


    public void release() {

        if (activeTask != null) {
            activeTask.release();
        }
    }


    public ScreenBase(GameScreen context, TimedState layout, int index) {


        this.context = context;
        this.layout = layout;
        this.index = index;
        this.phase = 0;
    }
}
