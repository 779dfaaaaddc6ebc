/**
 * Panel whose attach step fills its widgets from bundle entries chosen at construction. A text
 * goes into the block at bundle entry 3, a dialog text is laid out into the menu list, and each of
 * the two buttons gets a label and a code.
 */
public final class PanelSprite extends AnimatedObject {
    public int textIndex;
    public int dialogIndex;
    public int firstCode;
    public int firstIndex;
    public int secondCode;
    public int secondIndex;

    public final void attachChannels() {
        super.attachChannels();
        Bundle bundle = this.scene;
        NullTermString text = (NullTermString) Bundle.getObject(textIndex, bundle);
        TextBlock.setText(text, (TextBlock) Bundle.getObject(3, bundle));

        text = (NullTermString) Bundle.getObject(dialogIndex, bundle);
        DialogLayout.layoutDialog(menuList, text, true);

        ButtonSlot child = buttons[0];

        text = (NullTermString) Bundle.getObject(firstIndex, bundle);
        ButtonSlot.setLabel(text, child);
        ButtonSlot.setCode(firstCode, child);

        child = buttons[1];

        text = (NullTermString) Bundle.getObject(secondIndex, bundle);
        ButtonSlot.setLabel(text, child);
        ButtonSlot.setCode(secondCode, child);
    }

    /**
     * The indexes are bundle entry numbers read only at attach, so changing them afterwards has no
     * effect until the next attach. Bit 0x20 is ORed into flagBits, keeping any bits already set.
     */
    public PanelSprite(int stateId, int sceneId, int textIndex, int dialogIndex, int firstCode, int firstIndex, int secondCode, int secondIndex) {
        super(1);
        this.textIndex = textIndex;
        this.dialogIndex = dialogIndex;
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.stateId = stateId;
        flagBits |= 0x20;
        this.sceneId = sceneId;
    }
}
