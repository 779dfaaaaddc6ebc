/**
 * Builds number text and edits menu lists. toText and toSignedText call each other to produce a
 * prefix character, an optional sign and the digits, and appendValue splices digits into a
 * template at a marker character. The MenuList helpers find items by their ToggleControl state and
 * insert or remove an item, restacking the following items at multiples of the moved item's height
 * before calling updateBars and refresh.
 */
public final class IntText {
    public static NullTermString toText(int value) {

        if (value < 0) {
            return toSignedText(value);
        }

        NullTermString text = new NullTermString(value);
        // Non-negative values get character 36 in front of the digits, so toSignedText can put its
        // sign at index 1, after that prefix.
        NullTermString.insertChar(0, (short) 36, text);
        return text;
    }

    public static NullTermString toSignedText(int value) {

        boolean negative = (value < 0);
        if (negative) {
            value = -value;
        }
        // For -5, toText(5) gives the prefix then 5, and the minus sign is inserted at index 1
        // between them; zero gets no sign.
        NullTermString text = toText(value);

        if (value != 0) {
            NullTermString.insertChar(1, (short) (
                            negative ?
                                    0x2D :
                                    0x2B),
                    text);
        }
        return text;
    }

    /**
     * Puts the digits of value at the first marker. The marker must be present, since index is not
     * checked.
     */
    public static NullTermString appendValue(NullTermString text, short marker, int value) {

        int index = NullTermString.indexOf(marker, 0, text);

        NullTermString digits = new NullTermString(value);
        int digitCount = StringUtils.shortStrlen(digits.chars);

        // A value with no digits copies nothing and only calls shiftLeft at the marker with a
        // count of 1.
        if (digitCount < 1) {
            for (int i = 0; i < digitCount; ++i) {
                text.chars[index + i] = digits.chars[i];
            }
            NullTermString.shiftLeft(index
                    + digitCount,
                    1 - digitCount, text);
        } else {

            // Overwrite the marker with the first digit, insert the rest
            for (int i = 0; i < 1; ++i) {
                text.chars[index
                        + i] = digits.chars[i];
            }
            // With template a#b, marker # and value 42, the marker becomes 4 and 2 is inserted at
            // index 2, giving a42b.
            for (int i = 1; i < digitCount; ++i) {
                NullTermString.insertChar(index + i, digits.chars[i], text);
            }
        }
        return text;
    }

    public static void placeBeforeText(ChildContainer container, TextBlock block) {

        int textWidth = StringUtils.shortStrlen(block.text.chars) * 8;
        short y = block.posY;
        // Puts the container just left of the text as if right-aligned in the block. For posX 10,
        // width 40 and 3 characters, x is 26 minus the container's width.
        short x = (short) ((short) (block.posX + block.width) - textWidth
                - container.width);

        // Only a change in x moves the container; if x already matches, a different posY is not
        // applied.
        if (x != container
                .posX) {
            Widget.setPosition(x, y, container);
        }
    }

    public static int indexOf(MenuList list, int state) {

        int count = list.count;
        // Returns the first item whose ToggleControl state equals state, or -1; the cast requires
        // every item to be a ToggleControl.
        for (int index = 0; index < count; index++) {

            if (((ToggleControl) MenuList.itemAt(index, list)).state == state) {
                return index;
            }
        }
        return -1;
    }

    public static void insertAt(MenuList list, Widget item, int selIndex) {

        Widget.setVisible(true, item);

        int last = list.count++;
        short itemHeight = item.height;

        // Shift the following items down by one row
        for (int i = last; i > selIndex; --i) {

            // Going from the end backwards copies each item before its slot is overwritten; with
            // count 3 and selIndex 1, slot 3 takes item 2, then slot 2 takes item 1.
            Widget previous = MenuList.itemAt(i - 1, list);
            list.items[i
                    ] = previous;
            Widget.setPosition(((short) (0)), ((short) (i * itemHeight)),
                    MenuList.itemAt(i, list));
        }

        Widget.setPosition(((short) (0)),
                ((short) (selIndex * itemHeight)), item);
        list.items[selIndex] = item;

        MenuList.updateBars(list);

        list.refresh();
    }

    public static void removeAt(MenuList list, int selIndex) {
        Widget item = MenuList.itemAt(selIndex, list);
        Widget.setVisible(false, item);

        int count = list.count;
        short itemHeight = item.height;
        // Shift the following items up by one row
        for (int index = selIndex; index < (count - 1); index++) {

            Widget next = MenuList.itemAt(index + 1, list);
            list.items[index
                    ] = next;
            Widget.setPosition(((short) (0)), ((short) (index * itemHeight)),
                    MenuList.itemAt(index, list));
        }
        // The old last slot still holds its item; only the lowered count excludes it.
        list.count = count - 1;

        MenuList.updateBars(list);

        list.refresh();
    }

    public static void replaceValue(MenuList list, int oldValue, int newValue) {
        int count = list.count;
        for (int index = 0; index < count; index++) {
            // Every matching item is changed, not only the first, and newValue is narrowed to
            // short.
            if (((ToggleControl) MenuList.itemAt(index, list)).state == oldValue) {
                ((ToggleControl) MenuList.itemAt(index, list)).state = ((short) newValue);
            }
        }
    }
}
