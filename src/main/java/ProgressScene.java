public final class ProgressScene extends ScreenTask {
    public TimedState timedState;
    public TextBlock countText;
    public SpriteLayer slotA;
    public SpriteLayer slotB;

    public final int getLayoutId() {
        return 0;
    }

    public final void initialize() {
        super.initialize();
        Bundle bundle = result.sprite;
        this.countText = (TextBlock) Bundle.getObject(4, bundle);
        this.slotA = (SpriteLayer) Bundle.getObject(5, bundle);
        this.slotB = (SpriteLayer) Bundle.getObject(6, bundle);
    }

    public final int getSecondaryLayoutId() {
        return 1;
    }

    public final int getOverlayLayoutId() {
        return 2;
    }

    public final void link() {
        super.link();
        ProgressScene.updateLayout(this);
    }

    public final int getEnterEffectId() {
        return 7;
    }

    public final int getFirstActionId() {
        return 3;
    }

    public final int getEnterTiming() {
        return 100;
    }

    public static void updateLayout(ProgressScene scene) {
        ReelGame reels = (ReelGame) scene.timedState;
        int count = ReelGame.getLineCount(reels);
        TextBlock.setText(new NullTermString(count), scene.countText);
        boolean flag = count <= 1;
        boolean flag1 = count >= reels.getMaxLineCount();
        boolean flag2 = flag;
        SpriteLayer layoutA = scene.slotA;
        SpriteLayer layoutB = scene.slotB;
        if (flag1) {
            SpriteLayer.setFrame(2, layoutB);
        } else if (layoutB.frameIndex != 1) {
            SpriteLayer.setFrame(0, layoutB);
            Widget.setVisible(true, (Widget) layoutB);
        }
        if (flag2) {
            SpriteLayer.setFrame(2, layoutA);
            return;
        }
        if (layoutA.frameIndex != 1) {
            SpriteLayer.setFrame(0, layoutA);
            Widget.setVisible(true, (Widget) layoutA);
        }
    }

    public ProgressScene(EventHandler handler, ChildContainer parent, TimedState timedState) {
        super(2162754, handler, parent);
        this.timedState = timedState;
    }

    public final void release() {
        this.countText = null;
        this.slotA = null;
        this.slotB = null;
        super.release();
    }
}
