/**
 * Option screen that, before the superclass attaches channels, rewrites two model values according
 * to enabled2 and inserts toggle object 10 from the scene at position 2.
 */
public final class OptionItem extends BaseScreen {
  public OptionItem(int stateId, int sceneId, boolean isFront) {
    super(stateId, sceneId, isFront);
  }

  /**
   * Attaches model to view.
   */
  public final void attachChannels() {
    Bundle res = this.scene;
    ListMenu model = this.model;

    IntText.replaceValue(model, 1, (enabled2 ? 60 : 61));

    IntText.replaceValue(model, -21,
            (enabled2 ? 11 : -21));

    ToggleControl item = ((ToggleControl) Bundle.getObject(10, res));
    IntText.insertAt(model, item, 2);
    super.attachChannels();
  }
}
