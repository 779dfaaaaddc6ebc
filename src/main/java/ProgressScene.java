/**
 * Shows a reel game's line count with decrease and increase icons, taking the text and both icons
 * from bundle slots 4 to 6 in initialize. link calls updateLayout after the parent link, so those
 * widgets must already be set. release drops them before the parent release.
 */
public final class ProgressScene extends ScreenTask {
    public TimedState timedState;
    public TextBlock countText;
    public SpriteLayer decreaseIcon;
    public SpriteLayer increaseIcon;

    public final int getLayoutId() {
        return 0;
    }

    public final void initialize() {
        super.initialize();
        Bundle bundle = spriteHandle.sprite;
        this.countText = (TextBlock) Bundle.getObject(4, bundle);
        this.decreaseIcon = (SpriteLayer) Bundle.getObject(5, bundle);
        this.increaseIcon = (SpriteLayer) Bundle.getObject(6, bundle);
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
        // timedState must be a ReelGame, or this cast fails.
        ReelGame reels = (ReelGame) scene.timedState;
        int count = ReelGame.getLineCount(reels);
        TextBlock.setText(new NullTermString(count), scene.countText);
        // Example: count 1 with a maximum of 20 puts decrease on frame 2 and, unless increase is
        // on frame 1, puts increase on frame 0 and shows it.
        boolean atMin = count <= 1;
        boolean atMax = count >= reels.getMaxLineCount();
        SpriteLayer decrease = scene.decreaseIcon;
        SpriteLayer increase = scene.increaseIcon;
        if (atMax) {
            SpriteLayer.setFrame(2, increase);
        } else if (increase.frameIndex != 1) {
            SpriteLayer.setFrame(0, increase);
            Widget.setVisible(true, increase);
        }
        if (atMin) {
            SpriteLayer.setFrame(2, decrease);
            return;
        }
        if (decrease.frameIndex != 1) {
            SpriteLayer.setFrame(0, decrease);
            Widget.setVisible(true, decrease);
        }
    }

    public ProgressScene(EventHandler handler, ChildContainer parent, TimedState timedState) {
        super(2162754, handler, parent);
        this.timedState = timedState;
    }

    public final void release() {
        this.countText = null;
        this.decreaseIcon = null;
        this.increaseIcon = null;
        super.release();
    }
}
