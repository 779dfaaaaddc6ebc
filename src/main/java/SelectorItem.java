/**
 * Selector screen that, before the superclass attaches channels, rewrites two model values
 * according to enabled2, then inserts toggle objects 9 and 7, in that order, at position 2.
 */
public final class SelectorItem extends BaseScreen {
  public SelectorItem(int stateId, int sceneId, boolean isFront) {
    super(stateId, sceneId, isFront);
  }

  public final void attachChannels() {
    Bundle res;
    ToggleControl item;

    res = this.scene;

    IntText.replaceValue(this.model, 1, (this.enabled2 ? 41 : 42));

    IntText.replaceValue(this.model, -21,
            (this.enabled2 ? 11 : -21));
    item = (ToggleControl) Bundle.getObject(9, res);
    IntText.insertAt(this.model, item, 2);

    item = (ToggleControl) Bundle.getObject(7, res);
    IntText.insertAt(this.model, item, 2);

    super.attachChannels();
  }
}
