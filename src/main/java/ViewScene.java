/**
 * Lays out a view and a dialog built from the bundle's menu list in slot 4 and text in slot 9,
 * letting that menu list handle events before the parent does.
 */
public final class ViewScene extends ViewBase {
    public final void attachChannels() {
        super.attachChannels();
        Bundle bundle = this.scene;
        ViewLayout.layoutChildren(this.model, this.lastValue, true);
        NullTermString text = (NullTermString) Bundle.getObject(9, bundle);
        DialogLayout.layoutDialog((MenuList) Bundle.getObject(4, bundle), text, true);
    }

    public final boolean handleEvent(Widget widget, int key, int param) {
        if (!((MenuList) Bundle.getObject(4, scene)).handleFallback(widget, key, param)) {
            return super.handleEvent(widget, key, param);
        }
        return true;
    }

    public final boolean isInputHeld(int key) {
        boolean handled = super.isInputHeld(key);
        // Keys -48 and -49 also send -70 to the parent and return that result instead of the first
        // one.
        if (key == -48 || key == -49) {
            return super.isInputHeld(-70);
        } else {
            return handled;
        }
    }

    public ViewScene(int stateId, int sceneId) {
        this.stateId = stateId;
        this.sceneId = sceneId;
    }
}
