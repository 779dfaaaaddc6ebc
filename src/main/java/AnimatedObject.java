/**
 * Actor whose enter and leave timers are extended to cover its animation length.
 */
public abstract class AnimatedObject extends ActorBase {
    public MenuList animation2;
    public boolean animation3;

    public AnimatedObject() {
        this(0);
    }

    @Override // ActorBase
    public void attachChannels() {
        super.attachChannels();
        MenuList.realign(this.animation2);
    }

    @Override // Node
    public final void onEnter() {
        boolean z = this.parentNode != null;
        MenuList drawUtil = this.animation3 ? this.animation2 : null;
        int extent = ActorBase.buildFrames(true, z, drawUtil, this);
        int i2 = this.attackTimer;
        int i3 = i2;
        // Keeps the larger value, so the timer is only ever extended here.
        if (extent > i2) {
            i3 = extent;
        }
        this.attackTimer = i3;
        super.onEnter();
    }

    @Override // Node
    public void onLeave() {
        boolean z = this.parentNode != null;
        MenuList drawUtil = this.animation3 ? this.animation2 : null;
        int extent = ActorBase.buildFrames(false, z, drawUtil, this);
        int i2 = this.moveTimer;
        int i3 = i2;
        if (extent > i2) {
            i3 = extent;
        }
        this.moveTimer = i3;
        super.onLeave();
    }

    @Override // Node
    public final void updateManager() {
        super.updateManager();
        // animation2 must be bound by bindRenderer and not yet released when this runs. It takes
        // the focus, as ViewBase's list does, so the page gets the keys.
        this.animation2.updateClipRegion();
    }

    @Override // ManagedObject
    public void releaseResources() {
        this.animation2 = null;
        super.releaseResources();
    }

    public AnimatedObject(int i) {
        this.flags = i;
    }

    @Override // ManagedObject
    public boolean handleEvent(Widget dynamicModel, int i, int i2) {
        return super.handleEvent(dynamicModel, i, i2);
    }

    @Override // ActorBase
    public void bindRenderer() {
        super.bindRenderer();
        this.animation2 = (MenuList) Bundle.getObject(-1, this.scene);
    }
}
