public abstract class ViewBase extends ActorBase
{
    // When set, the model is passed along when building the enter and leave frames
    public boolean enabled = true;

    public int lastValue;

    public ListMenu model;

    public void bindRenderer()
    {
        super.bindRenderer();
        this.model = (ListMenu) Bundle.getObject(-1, this.scene);
    }

    public ViewBase()
    {
        this(0);
    }

    public void attachChannels()
    {
        super.attachChannels();
    }

    public final void onEnter()
    {
        // withParent is true only while this view has a parent node; the same rule is used on
        // leave.
        boolean withParent = this.parentNode != null;
        MenuList displayedItems = null;
        if(this.enabled)
        {
            // When enabled is false the frames are built with a null model.
            displayedItems = this.getModel();
        }

        int animFrames = buildFrames(true, withParent, displayedItems, this);

        // Keeps the longer of the enter animation and the current enterDuration, so a short
        // animation never shortens a wait already running.
        this.enterDuration = animFrames > this.enterDuration ? animFrames : this.enterDuration;
        super.onEnter();

    }

    public void onLeave()
    {
        boolean withParent = this.parentNode != null;
        MenuList displayedItems = null;
        if(this.enabled)
        {
            displayedItems = this.getModel();
        }

        int animFrames = buildFrames(false, withParent, displayedItems, this);

        // Same rule on leave: leaveDuration only ever grows here.
        this.leaveDuration = animFrames > this.leaveDuration ? animFrames : this.leaveDuration;
        super.onLeave();
    }

    public MenuList getModel()
    {
        return this.model;
    }

    public void updateManager()
    {
        super.updateManager();
        // Restores the selection saved by releaseResources; skipped on an empty list, where
        // lastValue names no item.
        if(this.model.count > 0)
        {
            ListMenu.getItem(this.lastValue, this.model).takeFocus();
            ListMenu.setSelection(this.lastValue, true, false, true, this.model);
        }
    }

    public void releaseResources()
    {
        if(this.model != null)
        {
            // Saves the selected index before dropping the model, so a later updateManager can
            // restore it.
            this.lastValue = this.model.selected;
            this.model = null;
        }
        super.releaseResources();
    }

    public ViewBase(int flags)
    {
        this.flags = flags;
    }

    public boolean handleEvent(Widget node, int event, int eventParam)
    {
        return super.handleEvent(node, event, eventParam);
    }


}
