public final class PositionedSprite extends ViewBase {
 public int startX;
 public int startY;
 public int listIndex;
 public int imageIndex;


 public final void attachChannels() {
        super.attachChannels();
        MenuList frame;
        Bundle res;

        res = this.scene;

        ToggleControl first = (ToggleControl) Bundle.getObject(7, res);
        ToggleControl second = (ToggleControl) Bundle.getObject(8, res);
        // Start values go to the toggles before layout so the layout sees them.
        first.state = (short) startX;
        second.state = (short) startY;

        ViewLayout.layoutChildren(this.model, this.lastValue, true);

        TextBlock textBlock = (TextBlock) Bundle.getObject(3, res);
        Bundle.getObject(6, res);
        // listIndex and imageIndex are bundle ids given at construction.
        NullTermString text = (NullTermString) Bundle.getObject(listIndex, res);
        NullTermString chars = (NullTermString) Bundle.getObject(imageIndex, res);
        frame = (MenuList) Bundle.getObject(6, res);
        TextBlock.setText(text, textBlock);
        DialogLayout.layoutDialog(frame, chars, false);
    }

 public PositionedSprite(int anchor, int width, int startX, int startY, int listIndex, int imageIndex) {
        super(1);
        this.startX = startX;
        this.startY = startY;
        this.listIndex = listIndex;
        this.imageIndex = imageIndex;
        this.stateId = anchor;
        this.sceneId = width;
        this.flagBits |= 32;
    }

 public final boolean handleEvent(final Widget widget, final int value, final int eventSrc) {
        // The frame gets the event first; the screen handles it only if the frame does not.
        if (((MenuList) Bundle.getObject(6, this.scene))
                .handleFallback(widget, value, eventSrc))
            return true;
        return super.handleEvent(widget, value, eventSrc);
    }
}
