public final class DialogLayout {
    /**
     * Puts text into item 0 of the list, a TextBlock, makes the item as tall as the wrapped text
     * and lays the list out, so a long text scrolls line by line; with bars the scroll bars go
     * below the text, else beside it.
     */
    public static void layoutDialog(MenuList list, NullTermString text, boolean bars) {
        TextBlock block = (TextBlock) MenuList.itemAt(0, list);
        TextBlock.setText(text, block);
        int line = TextLayout.getLineHeight(block.font);
        // Height is whole lines: 3 lines of 12 px give 36.
        Widget.setSize(block.width, (short) (block.lineCount * line), block);
        ListLayout.layoutItems(list, 0, bars ? 1 : 0);
        // ListLayout shows whole items, and a text taller than the list is one item, so it gets no
        // room at all: show the whole lines that fit instead.
        ChildContainer box = list.owner;
        if (box.height < line) {
            ChildContainer barBox = (ChildContainer) ChildContainer.childAt(1, list);
            // Rounded down to whole lines: 50 px of room with 12-px lines gives 48.
            short h = (short) ((bars ? list.height - barBox.height : list.height) / line * line);
            Widget.setSize(box.width, h, box);
            if (!bars) {
                Widget.setSize(barBox.width, h, barBox);
                // Keeps the start bar at the bottom of the shortened bar box.
                Widget.setPosition((short) 0, (short) (h - list.startBar.height), list.startBar);
            }
            MenuList.realign(list);
        }
    }
}
