/**
 * Drives a unit screen that finishes with a code chosen by its index. It finishes on action 5
 * while the active task is at stage 3, or on the timer event that onHide schedules. For indices 14
 * and 10, onHide starts a 3000 ms binding whose slot index is index+100, which is the parameter
 * handleEvent waits for. onUpdate creates a new ResultScene as the active task, using
 * getSpeedCode.
 */
public class GameUnit extends ScreenBase
{
    public NullTermString labelB;
    public NullTermString labelA;
    public ScrollBinding hideTimer;

    public GameUnit(GameScreen screen, TimedState state, int id, NullTermString label2, NullTermString label1)
    {
        super(screen, state, id);
        labelB = new NullTermString(label2);
        labelA = new NullTermString(label1);
    }

    public int getSpeedCode()
    {
        // Index 9 gets 2228292 and every other index gets 2129985; LargeUnit overrides this with a
        // constant.
        int code = 2129985;
        if(this.index == 9) code = 2228292;
        return code;
    }

    public boolean handleInput(int action)
    {
        boolean handled = false;

        // Only action 5 at task stage 3 finishes here; an index not listed below finishes with 67,
        // so index 1 gives 66 and index 3 gives 67.
        if(this.activeTask.stage == 3 && (action == 5))
        {
            int finishCode = 67; // 0x43
            if(this.index == 1)
            {
                finishCode = 66; // 0x42
            }
            else if(this.index == 15)
            {
                finishCode = 72; // 0x48
            }
            else if(this.index == 14)
            {
                finishCode = 21; // 0x15
            }
            else if(this.index == 10)
            {
                finishCode = 20; // 0x14
            }
            else if(this.index == 11)
            {
                finishCode = 38; // 0x26
            }
            else if(this.index == 9)
            {
                finishCode = 71; // 0x47
            }
            ScreenBase.finish(finishCode, this);
            handled = true;
        }

        // When the finish branch ran, the short circuit keeps super.handleInput from being called.
        if(handled || super.handleInput(action))
        {
            return true;
        }
        return false;
    }

    public final boolean handleEvent(Widget ch, int id, int eventParam) {
        boolean handled = false;
        // The parameter index+100 matches the slotIndex that onHide gives hideTimer, so index 14
        // finishes with 21 and index 10 with 20; any other index finishes with 0.
        if (this.activeTask.stage == 3 && (id == 1) && (eventParam == (this.index + 100)))
        {
            int finishCode = 0;
            if(this.index == 14)
            {
                finishCode = 21; // 0x15
            }
            else if(this.index == 10)
            {
                finishCode = 20; // 0x14
            }
            ScreenBase.finish(finishCode, this);
            handled = true;
        }

        // not handled -> call to superclass and return result
        if(handled || super.handleEvent(ch, id, eventParam))
        {
            return true;
        }
        return false;
    }

    public final void release() {
        // The null check lets release run more than once and skips units that never started a
        // timer.
        if(this.hideTimer != null)
        {
            ScrollBinding.clearBinding(this.hideTimer);
            this.hideTimer = null;
        }
        super.release();
    }

    public final int getNextScreenId() 
    {
        return 32;
    }

    public final void onHide()
    {
        super.onHide();
        
        int delayMillis = 0;
        if(this.index == 14)
        {
            delayMillis = 3000;
        }
        else if(this.index == 10)
        {
            delayMillis = 3000;
        }

        if(delayMillis != 0)
        {
            this.hideTimer = new ScrollBinding(new Group());
            // The binding is owned by activeTask, so onUpdate, or something else, must have set
            // activeTask before onHide runs.
            this.hideTimer.owner = this.activeTask;
            this.hideTimer.slotIndex = this.index + 100;
            this.hideTimer.maxOffset = delayMillis;
            ScrollBinding.resetOffset(-1, this.hideTimer);
        }

        // Whatever the index, hiding enables and shows the control of button 0.
        ButtonSlot btnSlot = this.context.buttons[0];
        ToggleControl.setEnabled(true, btnSlot.control);
        Widget.setVisible(true, btnSlot.control);
    }

    public final void onUpdate()
    {
        this.activeTask = new ResultScene(this, this.context.panel, this.getSpeedCode());
    }

}
