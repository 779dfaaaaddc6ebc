/**
 * A soft-key slot of a SceneNode: the ToggleControl bound to it (scene children 1 and 2). The
 * label goes into child index of the control; the code is the action the control sends (its
 * state).
 */
public final class ButtonSlot {
    public ToggleControl control;
    public int index;

    /**
     * Key down selects the control and key up deselects it, which sends -125 with 0 and so its
     * action.
     */
    public static void setActive(boolean active, ButtonSlot slot) {
        ToggleControl.setSelected(active, slot.control);
    }

    public static void setIndex(int index, ButtonSlot slot) {
        slot.index = index;
    }

    /**
     * The child at index must be a TextBlock.
     */
    public static void setLabel(NullTermString label, ButtonSlot slot) {
        TextBlock.setText(label, (TextBlock) ChildContainer.childAt(slot.index, slot.control));
    }

    /**
     * The code is narrowed to a short, so values outside -32768..32767 wrap.
     */
    public static void setCode(int code, ButtonSlot slot) {
        slot.control.state = (short) code;
    }
}
