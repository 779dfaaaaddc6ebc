public final class SelectorItem extends BaseScreen {
  public SelectorItem(int width, int height, boolean animateOpen) {
    super(width, height, animateOpen);
  }

  public final void attachChannels() {
    Bundle res;
    ToggleControl item;
    BaseScreen screen;

    screen = this;
    res = screen.scene;

    // Values depend on enabled2 and are chosen before the items are inserted.
    IntText.replaceValue(screen.model, 1, (screen.enabled2 ? 41 : 42));

    IntText.replaceValue(screen.model, -21,
            (screen.enabled2 ? 11 : -21));
    item = (ToggleControl) Bundle.getObject(9, res);
    // Both items go to position 2, so item 7, inserted last, ends up before item 9.
    IntText.insertAt(screen.model, item, 2);

    item = (ToggleControl) Bundle.getObject(7, res);
    IntText.insertAt(screen.model, item, 2);

    super.attachChannels();
  }
}
