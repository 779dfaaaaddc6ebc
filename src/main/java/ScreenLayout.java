public final class ScreenLayout extends BaseScreen {
    public ScreenLayout(int i, int i2, boolean z) {
        super(i, i2, z);
    }

    @Override // BaseScreen
    public final void attachChannels() {
        ListMenu menu = this.model;
        // The two assignments depend on the alternate flag; the lookup and attach run before the
        // base class attaches its own channels.
        int i = enabled2 ? 52 : 53;
        IntText.replaceValue(menu, 1, i);
        ListMenu menu2 = this.model;
        int i4 = enabled2 ? 11 : -21;
        IntText.replaceValue(menu2, -21, i4);
        Widget widget = (Widget) Bundle.getObject(11, this.scene);
        IntText.insertAt(this.model, widget, 2);
        super.attachChannels();
    }
}
