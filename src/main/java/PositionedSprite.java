/**
 * Screen built from two codes and two bundle indexes given at construction. attachChannels copies
 * the codes into toggle objects 7 and 8, lays out the model, then puts the text at textIndex into
 * text block 3. It also lays out the text at dialogIndex into the MenuList frame at object 6.
 * handleEvent gives that frame the first chance at each event.
 */
public final class PositionedSprite extends ViewBase {
 public int firstCode;
 public int secondCode;
 public int textIndex;
 public int dialogIndex;


 public final void attachChannels() {
        super.attachChannels();
        MenuList frame;
        Bundle res;

        res = this.scene;

        ToggleControl first = (ToggleControl) Bundle.getObject(7, res);
        ToggleControl second = (ToggleControl) Bundle.getObject(8, res);
        // The codes go to the toggles before layout so the layout sees them.
        first.state = (short) firstCode;
        second.state = (short) secondCode;

        ViewLayout.layoutChildren(this.model, this.lastValue, true);

        TextBlock textBlock = (TextBlock) Bundle.getObject(3, res);
        Bundle.getObject(6, res);
        // textIndex and dialogIndex are bundle ids given at construction.
        NullTermString text = (NullTermString) Bundle.getObject(textIndex, res);
        NullTermString dialogText = (NullTermString) Bundle.getObject(dialogIndex, res);
        frame = (MenuList) Bundle.getObject(6, res);
        TextBlock.setText(text, textBlock);
        DialogLayout.layoutDialog(frame, dialogText, false);
    }

 public PositionedSprite(int stateId, int sceneId, int firstCode, int secondCode, int textIndex, int dialogIndex) {
        super(1);
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.textIndex = textIndex;
        this.dialogIndex = dialogIndex;
        this.stateId = stateId;
        this.sceneId = sceneId;
        this.flagBits |= 32;
    }

 /**
  * The frame is looked up from the bundle on every event rather than kept in a field; when its
  * fallback handles the event the superclass never sees it.
  */
 public final boolean handleEvent(final Widget widget, final int event, final int param) {
        if (((MenuList) Bundle.getObject(6, this.scene))
                .handleFallback(widget, event, param))
            return true;
        return super.handleEvent(widget, event, param);
    }
}
