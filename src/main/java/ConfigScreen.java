public final class ConfigScreen extends BaseGameScreen 
{

    public final boolean isReusable() 
    {
        // This screen always reports itself as not reusable.
        return false;
    }
    public ConfigScreen(EventHandler handler, ChildContainer container) 
    {
        // All ids and timings below are fixed constants for this screen.
        super(0x1F003E, handler, container);
    }
    public final int getLayoutId() 
    {
        return 0x0;
    }
    public final int getBoardId() 
    {
        return 0x6;
    }
    public final int getSecondActionId() 
    {
        return 0x4;
    }
    public final int getFirstActionId() 
    {
        return 0x3;
    }
    public final int getEnterEffectId() 
    {
        return 0x7;
    }
    public final int getExitEffectId() 
    {
        return 0x8;
    }
    public final int getTypeId() 
    {
        return 0x9;
    }
    public final void initialize() 
    {
        super.initialize();
        // Runs after the base initialization; motion object 5 is bound at its own current frame.
        Motion motion0 = (PathInterpolator) Bundle.getObject(0x5, result.sprite);
        Motion.bind(this, motion0.property, motion0);
    }
    public final int getEnterTiming() 
    {
        return 0x208;
    }
    public final int getSecondaryLayoutId() 
    {
        return 0x1;
    }
    public final int getPanelStyle() 
    {
        return 0x4D8;
    }
    public final int getExitTiming() 
    {
        return 0x1E1;
    }
}
