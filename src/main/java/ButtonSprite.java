/**
 * Animated sprite created with flag bit 0x20 and list animation set; attaching channels also lays
 * out its menu list.
 */
public final class ButtonSprite extends AnimatedObject {
    final public void attachChannels() {
        super.attachChannels();
        ListLayout.layoutItems(menuList, 1, 1);
    }

    final public void onLeave() {
    }

    public ButtonSprite(int stateId, int sceneId) {
        super(1);
        this.stateId = stateId;
        flagBits |= 0x20;
        this.sceneId = sceneId;
        animateList = true;
    }
}
