/**
 * Before the base attach, calls replaceValue on the model for 1 and -21 with values chosen by
 * enabled2, then inserts scene object 11 at model position 2.
 */
public final class ScreenLayout extends BaseScreen {
    public ScreenLayout(int stateId, int sceneId, boolean isFront) {
        super(stateId, sceneId, isFront);
    }

    @Override // BaseScreen
    public final void attachChannels() {
        IntText.replaceValue(this.model, 1, enabled2 ? 52 : 53);
        IntText.replaceValue(this.model, -21, enabled2 ? 11 : -21);
        Widget widget = (Widget) Bundle.getObject(11, this.scene);
        IntText.insertAt(this.model, widget, 2);
        super.attachChannels();
    }
}
