public final class DialogLayout {
    /**
     * Puts text into item 0 of the list, a TextBlock, makes the item as tall as the wrapped text
     * and lays the list out, so a long text scrolls line by line; with bars the scroll bars go
     * below the text, else beside it.
     */
    public static void layoutDialog(MenuList list, NullTermString text, boolean bars) {
        TextBlock block = (TextBlock) MenuList.itemAt(0, list);
        TextBlock.setText(text, block);
        Widget.setSize(block.width, (short) (block.lineCount * TextLayout.getLineHeight(block.font)), block);
        ListLayout.layoutItems(list, 0, bars ? 1 : 0);
    }
}
