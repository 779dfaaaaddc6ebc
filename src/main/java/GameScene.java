/**
 * Menu view that keeps two button labels in step with the chosen menu item. indexToCode maps each
 * item's state to a code, findSlot scans the first five items to turn a code back into an item
 * index, and refreshSlot uses that index to pick the label texts. On attach it finds the item for
 * the platform's current mode and selects it. After that, focus events refresh the labels, and
 * keys the parent ignores change the platform mode.
 */
public class GameScene extends ViewBase {
    public int baseY() { return -60; }
    public int gridWidth() { return 2; }
    public int gridHeight() { return 3; }

    /**
     * Returns the first item whose state maps to code, or 0 when none does; since unlisted states
     * map to 1, code 1 matches the first item with such a state.
     */
    public static int findSlot(int code, GameScene view) {
        for (int i = 0; i < 5; i++) {
            if (code == indexToCode(((ToggleControl) MenuList.itemAt(i, view.model)).state)) {
                return i;
            }
        }
        return 0;
    }

    public static int indexToCode(int index) {
        switch (index) {
            case -115: return 38;
            case -106: return 31;
            case -104: return 29;
            case -103: return 28;
            case -84:  return 7;
            default:   return 1;
        }
    }

    // Each slot owns three consecutive text ids after the base offset
    public static void refreshSlot(int code, GameScene view) {
        // With gridHeight 3 and gridWidth 2, slot 1 gives nameId = 7, so the name text is id 7 and
        // the value text is id 9.
        int slot = findSlot(code, view);
        int nameId = view.gridHeight() + 1 + slot * 3;
        ButtonSlot.setLabel(
                (NullTermString) Bundle.getObject(nameId, view.scene),
                view.buttons[0]);
        int valueId = nameId + view.gridWidth();
        ButtonSlot.setLabel(
                (NullTermString) Bundle.getObject(valueId, view.scene),
                view.buttons[1]);
    }

    /**
     * Places the menu at (4,6) with size 120×132 and makes each child a 120×16 row whose first
     * child text fills the row; alignment is set and repainted only when it differs, so unchanged
     * rows add no repaint.
     */
    public void refreshAll() {
        Widget.setPosition((short) 4, (short) 6, model);
        Widget.setSize((short) 120, (short) 132, model);
        model.reversed = true;
        int childCount = model.count;
        for (int i = 0; i < childCount; i++) {
            ToggleControl child = ListMenu.getItem(i, model);
            Widget.setSize((short) 120, (short) 16, child);
            TextBlock text = (TextBlock) ChildContainer.childAt(0, child);
            Widget.setPosition((short) 0, (short) 0, text);
            Widget.setSize((short) 120, (short) 16, text);
            if (text.alignment != 1) {
                text.alignment = 1;
                Widget.refreshClip(text);
            }
        }
    }

    public void attachChannels() {
        super.attachChannels();
        int mode = Platform.getMode();
        // lastValue must be set before the lookups below, which use it as the menu item index.
        lastValue = findSlot(mode, this);

        int selected = lastValue;
        ButtonSlot slot = buttons[1];
        int baseY = baseY();
        // Button 1 takes its code from baseY, which is -60 unless a subclass overrides it.
        ButtonSlot.setCode(baseY, slot);

        refreshAll();
        Effects.layoutAndSelect(model, 0, selected);
        // The labels come from the selected item's own state, so they match the item findSlot
        // picked, or item 0 when none matched.
        int state = ((ToggleControl) MenuList.itemAt(selected, model)).state;
        int code = indexToCode(state);
        refreshSlot(code, this);
    }

    /**
     * When the parent ignores a key in range, the key sets the platform mode and the context's
     * variant. The parent is then offered key -70, and its answer is returned.
     */
    public final boolean isInputHeld(int key) {
        boolean parentFired = super.isInputHeld(key);
        if (!parentFired) {
            // Only keys from -117 to -77 are handled here, and indexToCode maps all but five of
            // them to 1.
            if (key > -77 || key < -117) {
                return parentFired;
            }
            Platform pf = ((StoreScreen) hrcc.instance.engine).context.platform;
            short code = (short) indexToCode(key);
            Platform.setMode(code, pf);
            ((StoreScreen) hrcc.instance.engine).context.codes.variant = code;
            parentFired = super.isInputHeld(-70);
        }
        return parentFired;
    }

    /**
     * A -128 event with value 1, as setFocused sends when a toggle gains focus, refreshes the
     * labels for that toggle and counts as handled; a focus loss with value 0 falls through.
     */
    public final boolean handleEvent(Widget self, int code, int value) {
        boolean result = super.handleEvent(self, code, value);
        if (!result) {
            boolean fired = code == -128 &&
                    (self instanceof ToggleControl) &&
                    value == 1;
            if (fired) {
                int state = ((ToggleControl) self).state;
                int toggleCode = indexToCode(state);
                refreshSlot(toggleCode, this);
                result = true;
            }
        }
        return result;
    }

    /**
     * Flags default to 0.
     */
    public GameScene(int sourceId, int targetId) {
        this(sourceId, targetId, 0);
    }

    public GameScene(int sourceId, int targetId, int modeId) {
        this.stateId = sourceId;
        this.sceneId = targetId;
        this.flags = modeId;
    }
}
