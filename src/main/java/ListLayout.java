/**
 * Stacks a MenuList's items vertically inside its first child, the content area, and wires the two
 * children of its second child as the list's end bars. When the items plus spacing overflow the
 * list height, the content area shrinks to whole rows and the bars are placed according to mode.
 * Finally each item is positioned, attached to the content area, and the list is realigned.
 */
public final class ListLayout {
   public static void layoutItems(MenuList list, int spacing, int mode) {
      ChildContainer content = (ChildContainer)ChildContainer.childAt(0, list);
      ChildContainer bars = (ChildContainer)ChildContainer.childAt(1, list);
      ToggleControl firstBar = (ToggleControl)ChildContainer.childAt(0, bars);
      ToggleControl secondBar = (ToggleControl)ChildContainer.childAt(1, bars);
      // The second bar becomes startBar and the first becomes endBar, matching how
      // MenuList.refresh enables each for content after and before the view.
      list.startBar = secondBar;
      list.endBar = firstBar;
      short barWidth = firstBar.width;
      short barHeight = firstBar.height;
      short barsHeight = bars.height;
      short listWidth = list.width;
      short listHeight = list.height;
      int contentHeight = listHeight;
      list.owner = content;
      int itemCount = list.count;
      // Row sizing uses item 0's height only, so the row counts assume equal item heights. At
      // least one item must exist.
      short itemHeight = MenuList.itemAt(0, list).height;
      int totalHeight = 0;

      for(int index = 0; index < itemCount; ++index) {
         totalHeight += MenuList.itemAt(index, list).height;
      }

      // Items do not fit: shrink the content area to whole rows and place the scroll bars.
      if(totalHeight + (itemCount - 1) * spacing > listHeight) {
         // Example: item height 20, spacing 4 and list height 100 give rowHeight 24 and 4 visible
         // rows. Mode 0 then sets content height 92, puts the bars column at the right edge and
         // places startBar at 92 minus its height.
         int rowHeight = itemHeight + spacing;
         int visibleRows = listHeight / rowHeight;
         if(mode == 0) {
            contentHeight = rowHeight * visibleRows - spacing;
            Widget.setPosition((short)(listWidth - barWidth), (short)0, bars);
            Widget.setSize(barWidth, (short)contentHeight, bars);
            Widget.setPosition((short)0, (short)0, firstBar);
            Widget.setPosition((short)0, (short)(contentHeight - barHeight), secondBar);
         } else if(mode == 1) {
            // Mode 1 keeps the bars at the bottom and fits whole rows above them. Any other mode
            // shows a single row, with the bars at the top sized to two bar heights plus that row.
            contentHeight = rowHeight * ((listHeight - barsHeight) / rowHeight) - spacing;
            Widget.setPosition(bars.posX, (short)(listHeight - barsHeight), bars);
         } else {
            contentHeight = rowHeight;
            int barsSize = 2 * firstBar.height + rowHeight;
            Widget.setPosition(bars.posX, (short)0, bars);
            Widget.setSize(barWidth, (short)barsSize, bars);
         }
      }

      Widget.setSize(listWidth, (short)contentHeight, content);
      int offset = 0;

      for(int index = 0; index < itemCount; ++index) {
         Widget item = MenuList.itemAt(index, list);
         Widget.setPosition((short)0, (short)offset, item);
         Widget.attachTo(content, item);
         // The offset advances by each item's own height plus spacing, not by the item-0 height
         // used above.
         offset += item.height + spacing;
      }

      MenuList.realign(list);
   }
}
