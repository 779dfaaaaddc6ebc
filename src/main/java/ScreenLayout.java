public final class ScreenLayout extends BaseScreen {
    public ScreenLayout(int i, int i2, boolean z) {
        super(i, i2, z);
    }

    @Override // BaseScreen
    public final void attachChannels() {
        Menu menu = this.menu;
        // The two assignments depend on the alternate flag; the lookup and attach run before the
        // base class attaches its own channels.
        int i = alternate ? 52 : 53;
        Util.assign(menu, 1, i);
        Menu menu2 = this.menu;
        int i4 = alternate ? 11 : -21;
        Util.assign(menu2, -21, i4);
        Widget widget = (Widget) Bundle.lookup(11, this.scene);
        Util.attach(this.menu, widget, 2);
        super.attachChannels();
    }
}
