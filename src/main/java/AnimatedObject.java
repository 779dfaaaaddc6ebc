/**
 * Actor whose enter and leave durations are extended to cover its animation length.
 */
public abstract class AnimatedObject extends ActorBase {
    public MenuList menuList;
    public boolean animateList;

    public AnimatedObject() {
        this(0);
    }

    @Override // ActorBase
    public void attachChannels() {
        super.attachChannels();
        MenuList.realign(this.menuList);
    }

    @Override // ActorBase
    public final void onEnter() {
        boolean withParent = this.parentNode != null;
        MenuList list = this.animateList ? this.menuList : null;
        int extent = ActorBase.buildFrames(true, withParent, list, this);
        int current = this.enterDuration;
        int longest = current;
        // Keeps the larger value, so the duration is only ever extended here.
        if (extent > current) {
            longest = extent;
        }
        this.enterDuration = longest;
        super.onEnter();
    }

    @Override // ActorBase
    public void onLeave() {
        boolean withParent = this.parentNode != null;
        MenuList list = this.animateList ? this.menuList : null;
        int extent = ActorBase.buildFrames(false, withParent, list, this);
        int current = this.leaveDuration;
        int longest = current;
        if (extent > current) {
            longest = extent;
        }
        this.leaveDuration = longest;
        super.onLeave();
    }

    @Override // ActorBase
    public final void updateManager() {
        super.updateManager();
        // menuList must be bound by bindRenderer and not yet released when this runs. It takes
        // the focus, as ViewBase's list does, so the page gets the keys.
        this.menuList.takeFocus();
    }

    @Override // ActorBase
    public void releaseResources() {
        this.menuList = null;
        super.releaseResources();
    }

    public AnimatedObject(int flags) {
        this.flags = flags;
    }

    @Override // SceneNode
    public boolean handleEvent(Widget source, int code, int value) {
        return super.handleEvent(source, code, value);
    }

    @Override // ActorBase
    public void bindRenderer() {
        super.bindRenderer();
        this.menuList = (MenuList) Bundle.getObject(-1, this.scene);
    }
}
