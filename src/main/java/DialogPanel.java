/**
 * Info page: the menu (bundle index 3) and a text (index 5) laid out in the frame at index 4,
 * which scrolls with the keys.
 */
public class DialogPanel extends ViewBase {
    public final void attachChannels() {
        super.attachChannels();
        Bundle bundle = this.scene;
        ViewLayout.layoutChildren(this.model, this.lastValue, true);
        NullTermString text = (NullTermString) Bundle.getObject(5, bundle);
        DialogLayout.layoutDialog((MenuList) Bundle.getObject(4, bundle), text, true);
    }

    public final boolean handleEvent(Widget widget, int key, int param) {
        // The list at index 4 gets the key first so it can scroll. Only keys it leaves go to the
        // base class.
        if (!((MenuList) Bundle.getObject(4, scene)).handleFallback(widget, key, param)) {
            return super.handleEvent(widget, key, param);
        }
        return true;
    }

    public DialogPanel(int stateId, int sceneId) {
        this.stateId = stateId;
        this.sceneId = sceneId;
    }
}
