/**
 * A view task driven as a small state machine. The constructor registers it in the engine event
 * queue. forwardUpdate then requests its sprite bundle, and once the bundle has loaded it builds
 * the views from it and starts the enter effect; handleEvent or ScreenBase.finish move the task
 * toward closing. The stage values are 0 and 1 for loading, 2 shown, 3 restarted, 4 closing, 5
 * removal and 6 released. target is always cast to ScreenBase, whose index selects which command 1
 * events apply and is stamped on each effect slot.
 */
public abstract class ScreenTask extends DelegatingWidget {
    public int stage;
    public ChildContainer rootView;
    public SpriteSlot spriteHandle;
    public Widget focusedNode;
    public GridLayout overlay;
    public ChildContainer mainView;
    public ScrollBinding enterEffect;
    public ChildContainer hostView;
    public ScrollBinding exitEffect;
    public int spriteId;
    public boolean linked;

    public abstract int getLayoutId();

    public void initialize() {

        Bundle bundle = spriteHandle.sprite;

        // Both layouts load from the sprite bundle in spriteHandle, so this runs only after
        // forwardUpdate sees that sprite loaded.
        this.mainView = (ChildContainer) Bundle.getObject(getLayoutId(), bundle);
        this.rootView = (ChildContainer) Bundle.getObject(getSecondaryLayoutId(), bundle);

        if (usesOverlay()) {
            this.overlay = new GridLayout((SpriteAtlas) Bundle.getObject(getOverlayLayoutId(), bundle));
        }

        // A subclass returns a negative id to skip an effect or action; getExitEffectId and both
        // action ids default to -1.
        int id = getEnterEffectId();
        if (id >= 0) {
            this.enterEffect = new ScrollBinding((Group) Bundle.getObject(id, bundle),
                    getEnterTiming());
        }
        id = getExitEffectId();
        if (id >= 0) {
            this.exitEffect = new ScrollBinding((Group) Bundle.getObject(id, bundle),
                    getExitTiming());
        }

        id = getFirstActionId();
        if (id >= 0) {
            PathInterpolator motion = (PathInterpolator)
                    Bundle.getObject(id, bundle);
            Motion.bind(this, motion.property, motion);
        }

        id = getSecondActionId();
        if (id >= 0) {
            PathInterpolator motion = (PathInterpolator)
                    Bundle.getObject(id, bundle);
            Motion.bind(this, motion.property, motion);
        }
    }

    public abstract int getSecondaryLayoutId();

    public boolean usesOverlay() {
        return true;
    }

    public abstract int getOverlayLayoutId();

    public void link() {

        // The task copies mainView's bounds, then mainView is reset to 0,0 inside the task, so the
        // offset now belongs to the task.
        short viewX = mainView.posX;
        short viewY = mainView.posY;
        short viewWidth = mainView.width;
        short viewHeight = mainView.height;
        Widget.setBounds(viewX, viewY, viewWidth, viewHeight, this);
        Widget.attachTo(hostView, this);
        if (overlay != null) {
            Widget.attachTo(this, overlay);
        }

        Widget.setPosition((short) 0, (short) 0, mainView);
        Widget.attachTo(this, mainView);

        // rootView is centered in a box of mainView's size placed at 0,0.
        Widget.centerIn((short) 0, (short) 0,
                viewWidth, viewHeight, rootView);

        linked = true;
    }

    public abstract int getEnterEffectId();

    public int getExitEffectId() {
        return -1;
    }

    public abstract int getEnterTiming();

    public int getExitTiming() {
        return 0;
    }

    public int getFirstActionId() {
        return -1;
    }

    public int getSecondActionId() {
        return -1;
    }

    public void restart() {
        // Stage 3 is reached only from stage 2, through handleEvent; takeFocus then records the
        // current screen for stage 5 to restore.
        stage = 3;

        takeFocus();

        ((ScreenBase) target).onHide();
    }

    public Widget getRoot() {
        return this.rootView;
    }

    public boolean isReusable() {
        return true;
    }

    /**
     * The first call stores the current screen in focusedNode, and stage 5 of forwardUpdate later
     * refreshes that screen and clears it.
     */
    public final void takeFocus() {

        if (focusedNode == null) {
            focusedNode = ((StoreScreen) hrcc.instance.engine).currentScreen;
        }
        getRoot().takeFocus();
    }


    /**
     * Runs the task's stages: 0 requests the sprite, 1 waits for it and builds the views, 5
     * removes the task. Commands only act while the owning screen's context is in load phase 5.
     */
    public final void forwardUpdate(int time, int delta) {

        // Nothing happens outside load phase 5, so stage changes made by events wait until then.
        if (5 == ((ScreenBase) target).context.loadPhase) {

            SelectionHandler selection = ((StoreScreen)
                    hrcc.instance.engine).context.selection;

            if (stage == 0) {
                // Stage 0 goes straight on to the stage 1 check in the same call, so a sprite that
                // has already loaded builds the views at once and the loading entry is never
                // shown.
                stage++;

                // Request the sprite and show the loading entry until it is ready
                spriteHandle = SpriteCache.getSprite(spriteId);
                if (!(spriteHandle != null &&
                        SpriteSlot.isLoaded(spriteHandle))) {
                    SelectionHandler
                            .showEntry(true, selection);
                }
            }
            if (stage == 1) {
                if (!(spriteHandle != null &&
                        SpriteSlot.isLoaded(spriteHandle)))

                    return;
                else {
                    SelectionHandler
                            .showEntry(false, selection);

                    // initialize must run before link, since link reads mainView, rootView and
                    // overlay, which initialize fills in.
                    initialize();
                    link();

                    stage++;
                    // enterEffect is used without a null check, so this path needs
                    // getEnterEffectId to give a valid id.
                    ActiveSlot slot = this.enterEffect;
                    slot.owner = this;
                    slot.slotIndex = ((ScreenBase) target).index;

                    ScrollBinding.setScale(1, enterEffect);
                    ScrollBinding.resetOffset(-1,
                            enterEffect);

                    return;
                }
            } else if (stage == 5) {

                hrcc.instance.engine.eventQueue.remove(this);
                // focusedNode must have been set by takeFocus before this stage runs.
                focusedNode.takeFocus();
                focusedNode = null;

                ((ScreenBase) target).resetPhase();

                return;
            }
        }
    }

    public boolean handleEvent(Widget source, int command, int slot) {

        boolean handled = false;
        if (1 == command) {
            // Command 1 for this task's slot restarts the task when it is at stage 2 and otherwise
            // sends it to stage 5 for removal; a handled event skips super.handleEvent.
            if (((ScreenBase) target).index == slot) {
                if (2 == stage) {
                    restart();
                } else {
                    stage = 5;
                }
                handled = true;
            }
        }
        if (!handled && !super.handleEvent(source, command, slot)) {
            return false;
        }
        return true;
    }

    public ScreenTask(int spriteId, EventHandler
            target, ChildContainer hostView) {

        this.hostView = hostView;
        this.spriteId = spriteId;
        stage = 0;
        this.target = target;

        hrcc.instance.engine.eventQueue.add(this);
    }


    public void release() {
        // Stage 6 matches no branch in forwardUpdate, so a released task does nothing even if it
        // is updated again.
        stage = 6;

        hrcc.instance.engine.eventQueue.remove(this);

        Widget.attachTo((ChildContainer) null, this);
        hostView = null;

        if (mainView != null) {
            Widget.attachTo((ChildContainer) null, mainView);
            mainView = null;
        }
        rootView = null;
        if (overlay != null) {
            Widget.attachTo((ChildContainer) null, overlay);
            overlay = null;
        }
        if (enterEffect != null) {

            ScrollBinding.clearBinding(enterEffect);
            enterEffect = null;
        }
        if (exitEffect != null) {

            ScrollBinding.clearBinding(exitEffect);
            exitEffect = null;
        }
        if (spriteHandle != null) {
            // The sprite is returned through SpriteCache.releaseSprite along with the engine
            // context's sprite set.
            SpriteCache.releaseSprite(spriteHandle, ((StoreScreen) hrcc.instance.engine).context.sprites);
            spriteHandle = null;
        }
    }
}
