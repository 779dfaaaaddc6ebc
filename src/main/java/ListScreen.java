/**
 * List screen that shows a text in a frame for the selected menu item. bindRenderer fetches the
 * MenuList frame as scene object 6 and seven texts as objects 7 to 13; releaseResources drops
 * these before the superclass runs.
 */
public final class ListScreen extends ViewBase {
  public MenuList frame;
  /**
   * Texts shown in the frame for each selected item.
   */
  public NullTermString[] cells;

  public final void releaseResources() {
    this.frame = null;
    for (int i = 0; i < this.cells.length; i++) {
      this.cells[i] = null;
    }
    super.releaseResources();
  }

  public final void bindRenderer() {
    super.bindRenderer();
    Bundle res = this.scene;
    this.frame = (MenuList) Bundle.getObject(6, res);

    for (int i = 0; i < 7; i++) {
      this.cells[i] = (NullTermString) Bundle.getObject(7 + i, res);
    }
  }

  public final void attachChannels() {
    super.attachChannels();
    ViewLayout.layoutChildren(this.model, this.lastValue, true);
  }

  public final boolean handleEvent(Widget source, int event, int param) {
    boolean handled;
    if (!this.frame.handleFallback(source, event, param) &&
            !super.handleEvent(source, event, param)) {
      handled = false;
    } else {
      handled = true;
    }
    // The text update runs whatever the frame or superclass returned and does not change the
    // result; the selected index picks the text, so the model must hold at most seven items.
    if (event == -127 && param == 1) {
      int idx = this.model.selected;
      if (idx != -1 && source == ListMenu.getItem(idx, this.model)) {
        DialogLayout.layoutDialog(this.frame, this.cells[idx], true);
      }
    }
    return handled;
  }

  public ListScreen(int stateId, int sceneId) {
    super(1);
    this.cells = new NullTermString[7];
    this.stateId = stateId;
    this.flagBits |= 32;
    this.sceneId = sceneId;
  }
}
