/**
 * Lays out a ListMenu as a row of equal-width items placed side by side in a strip that is one
 * item wide and centred in the menu. With withToggles, the two toggles from child 1 go just left
 * and right of that strip, centred on the item row. Text in each item is centred vertically, then
 * the menu realigns and selects selection.
 */
public final class ViewLayout {
   public static void layoutChildren(ListMenu menu, int selection, boolean withToggles) {
      ChildContainer strip = (ChildContainer)ChildContainer.childAt(0, menu);
      Widget firstItem = ListMenu.getItem(0, menu);
      short menuWidth = menu.width;
      short menuHeight = menu.height;
      short itemWidth = firstItem.width;
      short itemHeight = firstItem.height;
      short itemY = firstItem.posY;
      // i is the strip's left edge: a menu 176 wide with items 96 wide gives 40, so with 16-wide
      // toggles the end toggle sits at 24 and the start toggle at 136.
      int i = (menuWidth - itemWidth) / 2;
      if (withToggles) {
         ChildContainer toggles = (ChildContainer)ChildContainer.childAt(1, menu);
         ToggleControl endToggle = (ToggleControl)ChildContainer.childAt(0, toggles);
         ToggleControl startToggle = (ToggleControl)ChildContainer.childAt(1, toggles);
         short toggleWidth = endToggle.width;
         int toggleY = itemY + (itemHeight - endToggle.height) / 2;
         menu.startBar = startToggle;
         menu.endBar = endToggle;
         Widget.setSize(menuWidth, menuHeight, toggles);
         Widget.setPosition((short)0, (short)0, toggles);
         Widget.setPosition((short)(i - toggleWidth), (short)toggleY, endToggle);
         Widget.setPosition((short)(i + itemWidth), (short)toggleY, startToggle);
      }

      Widget.setPosition((short)i, (short)0, strip);
      Widget.setSize(itemWidth, itemHeight, strip);
      menu.owner = strip;
      int count = menu.count;
      int itemX = 0;

      for(i = 0; i < count; itemX += itemWidth) {
         ChildContainer item = ListMenu.getItem(i, menu);
         Widget.attachTo(strip, item);
         Widget.setPosition((short)itemX, itemY, item);
         short childCount = 0;

         for(Widget child = item.firstChild; child != null; child = child.nextSibling) {
            ++childCount;
         }

         if (childCount != 0 && ChildContainer.childAt(0, item) instanceof TextBlock) {
            TextBlock text = (TextBlock)ChildContainer.childAt(0, item);
            Widget.setPosition(text.posX, (short)((itemHeight - text.height) / 2), text);
         }

         ++i;
      }

      MenuList.realign(menu);
      ListMenu.setSelection(selection, false, false, true, menu);
   }
}
