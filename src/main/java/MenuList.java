/**
 * Manages a scrollable list of widgets seen through a viewport container, owner, with optional
 * start and end bars that signal content beyond either end. Direction events mark the bars, and
 * -119 also scrolls: it looks for the next visible item lying beyond the viewport along the list's
 * axis and moves owner to it. Each move ends with refresh and a -111 notification. realign
 * positions owner, then updates bar visibility and enablement. read loads everything from a bundle
 * and ends with realign, so owner and items must be set before positioning runs.
 */
public class MenuList extends ChildContainer {
   public ChildContainer owner;
   /**
    * The array has capacity slots, of which only the first count are filled and scanned.
    */
   public Widget[] items;
   public boolean vertical = true;
   /**
    * When set and all items fit, realign centers them instead of aligning to the first item.
    */
   public boolean reversed;
   public ToggleControl startBar;
   public ToggleControl endBar;
   public int capacity;
   public int count;

   public boolean handleFallback(Widget source, int event, int value) {
      if(event == -114) {
         realign(this);
         return true;
      } else if(event == -128) {
         // Only startBar is tested, so endBar must be present whenever startBar is.
         if(this.startBar != null) {
            boolean highlighted;
            if(value != 0) {
               highlighted = true;
            } else {
               highlighted = false;
            }

            ToggleControl.setHighlight(highlighted, false, true, this.startBar);
            ToggleControl.setHighlight(highlighted, false, true, this.endBar);
         }

         // Returns false even after changing the highlights.
         return false;
      } else if(event == -125) {
         boolean fromStartBar;
         if(this.startBar != null && Widget.isDescendantOf(source, this.startBar)) {
            fromStartBar = true;
         } else {
            fromStartBar = false;
         }

         boolean fromEndBar;
         if(this.endBar != null && Widget.isDescendantOf(source, this.endBar)) {
            fromEndBar = true;
         } else {
            fromEndBar = false;
         }

         // A bar press with value 0 or 3 also sends -111 with value 1 to the list before the base
         // handling.
         if((value == 0 || 3 == value) && (fromStartBar || fromEndBar)) {
            Widget.dispatchEvent(this, -111, 1, this);
         }

         return super.handleFallback(source, event, value);
      } else {
         // Events -121, -120 and -119 carry a direction: 1 and 2 act only on vertical lists, 3
         // and 4 only on horizontal ones; any other value leaves step at 0.
         if(event == -121 || event == -120 || event == -119) {
            // Map the direction code to a step along the list's axis.
            int step = 0;
            if(this.vertical) {
               if(value == 1) {
                  step = -1;
               } else if(value == 2) {
                  step = 1;
               }
            } else if(value == 3) {
               step = -1;
            } else if(value == 4) {
               step = 1;
            }

            if(step != 0) {
               // An empty list swallows direction events with no effect.
               if(this.count <= 0) {
                  return true;
               }

               if(this.startBar != null) {
                  ToggleControl bar;
                  // A forward step marks startBar and a backward step marks endBar. Event -121
                  // clears the mark, while -120 and -119 set it.
                  if(step == 1) {
                     bar = this.startBar;
                  } else {
                     bar = this.endBar;
                  }

                  boolean selected;
                  if(-121 != event) {
                     selected = true;
                  } else {
                     selected = false;
                  }

                  ToggleControl.setSelected(selected, bar);
               } else if(-121 == event) {
                  Widget.dispatchEvent(this, -111, 1, this);
               }

               // Only -119 moves the selection; -121 and -120 just update the bars.
               if(event == -119) {
                  this.stepSelection(step);
               }

               return true;
            }

            // An unmapped direction falls through to acceptsEvent, which returns false here, so a
            // subclass can claim it.
            if(this.acceptsEvent(event, value)) {
               return true;
            }
         }

         return super.handleFallback(source, event, value);
      }
   }

   public void stepSelection(int step) {
      this.moveSelection(step, true);
   }

   /**
    * Finds the item to scroll to. Forward scans from the front for the first visible item with a
    * positive offset on the axis, and backward scans from the end for a negative one. If no item
    * qualifies, nothing moves and no event is sent.
    */
   public void moveSelection(int step, boolean animate) {
      Widget[] list = this.items;
      int found = -1;
      // Holds x then y and is reused on each pass.
      short[] offset = new short[2];
      if(step == 1) {
         for(int index = 0; index < this.count; ++index) {
            ChildContainer.computeOffset(offset, list[index], true, this.owner);
            // Vertical lists test offset[1] and horizontal ones offset[0], so the sign check runs
            // along the list's axis.
            if((!this.vertical || offset[1] > 0) && (this.vertical || offset[0] > 0) && list[index].visible) {
               found = index;
               break;
            }
         }
      } else {
         for(int index = this.count - 1; index >= 0; --index) {
            ChildContainer.computeOffset(offset, list[index], false, this.owner);
            if((!this.vertical || offset[1] < 0) && (this.vertical || offset[0] < 0) && list[index].visible) {
               found = index;
               break;
            }
         }
      }

      if(found >= 0) {
         if(list[found] instanceof TextBlock) {
            // Text items scroll by one line.
            ChildContainer.translate((short)0, (short)(step * (short)TextLayout.getLineHeight(((TextBlock)list[found]).font)), this.owner);
         } else {
            ChildContainer container = this.owner;
            Widget target = list[found];
            boolean forward;
            if(step == 1) {
               forward = true;
            } else {
               forward = false;
            }

            ChildContainer.snapAndMove(target, forward, container);
         }

         // After the move, the bars are re-enabled from the new offsets and -111 with value 0
         // reports the change.
         this.refresh();
         Widget.dispatchEvent(this, -111, 0, this);
      }
   }

   public boolean acceptsEvent(int event, int value) {
      // Returning true marks an unmapped direction event as handled.
      return false;
   }

   public void refresh() {
      // endBar is enabled while the first visible item sits before the viewport (negative offset),
      // startBar while the last sits after it; both read the offset along the list's axis, as
      // scrolling does (offset[1] when vertical is set, else offset[0]).
      if(this.startBar != null && this.count > 0) {
         short[] offset = new short[2];
         ChildContainer container = this.owner;
         Widget first = firstVisible(this);
         // The first item's offset uses flag false and the last item's uses flag true, matching
         // the backward and forward scans in moveSelection.
         ChildContainer.computeOffset(offset, first, false, container);
         ToggleControl end = this.endBar;
         boolean hasBefore;
         if(offset[this.vertical ? 1 : 0] < 0) {
            hasBefore = true;
         } else {
            hasBefore = false;
         }

         ToggleControl.setEnabled(hasBefore, end);
         ChildContainer lastContainer = this.owner;
         Widget last = lastVisible(this);
         ChildContainer.computeOffset(offset, last, true, lastContainer);
         ToggleControl start = this.startBar;
         boolean hasAfter;
         if(offset[this.vertical ? 1 : 0] > 0) {
            hasAfter = true;
         } else {
            hasAfter = false;
         }

         ToggleControl.setEnabled(hasAfter, start);
      }

   }

   /**
    * Shows both bars unless the list is empty, or the first and last visible items both have zero
    * offset on both axes. Without a startBar, nothing changes.
    */
   public static void updateBars(MenuList list) {
      if(list.startBar != null) {
         boolean show = false;
         if(list.count > 0) {
            short[] offset = new short[2];
            ChildContainer container = list.owner;
            Widget first = firstVisible(list);
            ChildContainer.computeOffset(offset, first, false, container);
            boolean firstXZero;
            if(offset[0] == 0) {
               firstXZero = true;
            } else {
               firstXZero = false;
            }

            boolean firstYZero;
            if(offset[1] == 0) {
               firstYZero = true;
            } else {
               firstYZero = false;
            }

            ChildContainer lastContainer = list.owner;
            Widget last = lastVisible(list);
            ChildContainer.computeOffset(offset, last, true, lastContainer);
            boolean lastXZero;
            if(offset[0] == 0) {
               lastXZero = true;
            } else {
               lastXZero = false;
            }

            boolean lastYZero;
            if(offset[1] == 0) {
               lastYZero = true;
            } else {
               lastYZero = false;
            }

            if(firstXZero && firstYZero && lastXZero && lastYZero) {
               show = false;
            } else {
               show = true;
            }
         }

         Widget.setVisible(show, list.startBar);
         Widget.setVisible(show, list.endBar);
      }

   }

   /**
    * Moves owner on the list's axis and keeps its origin on the other axis. It centers the items
    * when reversed and they fit, and otherwise aligns to the first visible item. Bar visibility
    * and enablement are updated even when the list is empty.
    */
   public static void realign(MenuList list) {
      if(list.count > 0) {
         Widget first = firstVisible(list);
         Widget last = lastVisible(list);
         ChildContainer container = list.owner;
         boolean overflows;
         if(list.vertical) {
            // spanY and spanX give the extent from first to last visible item; on a
            // vertical list the extent is checked against height.
            if(spanY(list) > container.height) {
               overflows = true;
            } else {
               overflows = false;
            }
         } else if(spanX(list) > container.width) {
            overflows = true;
         } else {
            overflows = false;
         }

         short x = container.originX;
         short y = container.originY;
         if(list.reversed && !overflows) {
            // Center the items when they all fit.
            if(list.vertical) {
               // Example: height 100, with the first item at y 0 and the last at y 40 with height
               // 20, gives last bottom 59, span -(100 + 0 - 59) = -41 and y = -20.
               int span = -(container.height + first.posY - (short)(last.posY + last.height - 1));
               y = (short)(span / 2);
            } else {
               int span = -(container.width + first.posX - (short)(last.posX + last.width - 1));
               x = (short)(span / 2);
            }
         } else if(list.vertical) {
            y = first.posY;
         } else {
            x = first.posX;
         }

         ChildContainer.moveTo(x, y, container);
      }

      updateBars(list);
      list.refresh();
   }

   /**
    * Returns the first item that is visible and whose parent lies inside owner, falling back to
    * item 0. realign, refresh and updateBars call it only when count is positive.
    */
   public static Widget firstVisible(MenuList list) {
      Widget[] entries = list.items;

      for(int index = 0; index < list.count; ++index) {
         if(entries[index].visible && Widget.isDescendantOf(entries[index].parent, list.owner)) {
            return entries[index];
         }
      }

      return entries[0];
   }

   /**
    * Scans backward under the same test and falls back to the last filled item.
    */
   public static Widget lastVisible(MenuList list) {
      Widget[] entries = list.items;
      int index = list.count - 1;

      while(true) {
         if(index < 0) {
            return list.items[-1 + list.count];
         }

         if(entries[index].visible && Widget.isDescendantOf(entries[index].parent, list.owner)) {
            break;
         }

         --index;
      }

      return entries[index];
   }

   /**
    * Returns the span from the first visible item's left edge to the last visible item's right
    * edge.
    */
   public static short spanX(MenuList list) {
      Widget last = lastVisible(list);
      short lastX = Widget.getAbsoluteX(last);
      return (short)(lastX + last.width - Widget.getAbsoluteX(firstVisible(list)));
   }

   /**
    * Returns the span from the first visible item's top edge to the last visible item's bottom
    * edge.
    */
   public static short spanY(MenuList list) {
      Widget last = lastVisible(list);
      short lastY = Widget.getAbsoluteY(last);
      return (short)(lastY + last.height - Widget.getAbsoluteY(firstVisible(list)));
   }

   public static Widget itemAt(int index, MenuList list) {
      // Reads the slot directly, so the caller keeps index below count.
      return list.items[index];
   }

   /**
    * The bundle order is fixed: startBar, endBar, owner, a vertical byte, a reversed byte, count,
    * capacity, then count items. Capacity must be at least count, or storing the items overruns
    * the array.
    */
   public void read(Bundle bundle) {
      super.read(bundle);
      this.startBar = (ToggleControl)Bundle.readObject((byte)97, true, false, bundle);
      this.endBar = (ToggleControl)Bundle.readObject((byte)97, true, false, bundle);
      this.owner = (ChildContainer)Bundle.readObject((byte)68, true, false, bundle);
      ResourceFile file = bundle.stream;
      boolean isVertical = false;
      if(ResourceFile.readByte(file) != 0) {
         isVertical = true;
      }

      this.vertical = isVertical;
      ResourceFile reversedFile = bundle.stream;
      boolean isReversed = false;
      if(ResourceFile.readByte(reversedFile) != 0) {
         isReversed = true;
      }

      this.reversed = isReversed;
      this.count = ResourceFile.readInt(bundle.stream);
      this.capacity = ResourceFile.readInt(bundle.stream);
      this.items = new Widget[this.capacity];
      int index = 0;

      while(index < this.count) {
         Widget item = (Widget)Bundle.readObject((byte)-59, true, false, bundle);
         this.items[index] = item;
         ++index;
      }

      // Realign comes last because it reads owner and the loaded items.
      realign(this);
   }
}
