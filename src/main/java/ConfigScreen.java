/**
 * Defines a BaseGameScreen variant that is never reused. It answers the base class with fixed
 * layout, board, action, effect and panel ids plus timing values. On initialize it binds a motion
 * read from its sprite bundle to itself.
 */
public final class ConfigScreen extends BaseGameScreen 
{

    public final boolean isReusable() 
    {
        return false;
    }
    public ConfigScreen(EventHandler handler, ChildContainer container) 
    {
        super(2031678, handler, container);
    }
    public final int getLayoutId() 
    {
        return 0;
    }
    public final int getBoardId() 
    {
        return 6;
    }
    public final int getSecondActionId() 
    {
        return 4;
    }
    public final int getFirstActionId() 
    {
        return 3;
    }
    public final int getEnterEffectId() 
    {
        return 7;
    }
    public final int getExitEffectId() 
    {
        return 8;
    }
    public final int getPanelId() 
    {
        return 9;
    }
    public final void initialize() 
    {
        super.initialize();
        // Runs after super.initialize(); bundle object 5 of the sprite is cast to PathInterpolator
        // and bound on that motion's own property.
        Motion motion = (PathInterpolator) Bundle.getObject(5, spriteHandle.sprite);
        Motion.bind(this, motion.property, motion);
    }
    public final int getEnterTiming() 
    {
        return 520;
    }
    public final int getSecondaryLayoutId() 
    {
        return 1;
    }
    public final int getPanelDuration() 
    {
        return 1240;
    }
    public final int getExitTiming() 
    {
        return 481;
    }
}
