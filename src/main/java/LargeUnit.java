/**
 * A GameUnit with an achievement level. Its speed code is always 2228292. resetPhase marks level
 * as completed before the base reset. Action 5 at stage 3 finishes with 68, and the short circuit
 * keeps GameUnit's index-based codes from running.
 */
public final class LargeUnit extends GameUnit {
    public int level;

    public LargeUnit(GameScreen screen, TimedState state, int id, NullTermString label2, NullTermString label1, int level)
    {
        super(screen, state, id, label2, label1);
        this.level = level;
    }

    public final int getSpeedCode()
    {
        return 2228292;
    }

    public final void resetPhase()
    {
        hrcc appHost = hrcc.instance;
        StoreScreen store = (StoreScreen) appHost.engine;
        GameSession session = store.context.session;
        Achievements.markCompleted(level, session.achievements);
        super.resetPhase();
    }

    public final boolean handleInput(int action)
    {
        boolean handled = false;
        // check task stage and action
        if(this.activeTask.stage == 3 && (action == 5))
        {
            ScreenBase.finish(68, this);
            handled = true;
        }

        if(handled || super.handleInput(action))
        {
            return true;
        }
        return false;
    }
}
