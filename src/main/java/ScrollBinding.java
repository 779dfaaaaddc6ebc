/**
 * Drives a Group's playback between time 0 and maxOffset. resetOffset puts the listener on the
 * engine's event queue and unpauses the group. onEvent then advances the group by the elapsed time
 * until it reaches the end it is heading toward. At that end, setOffset stops it and removes the
 * listener, and the owner is notified with this slot's index. A maxOffset of -1 never stops on its
 * own.
 */
public final class ScrollBinding extends ActiveSlot {
   public int maxOffset;
   public DelegatingWidget listener;
   public Group controller;

   /**
    * A maxOffset of -1 means onEvent only advances the group and never stops it.
    */
   public ScrollBinding(Group group) {
      this(group, -1);
   }

   public ScrollBinding(Group group, int maxOffset) {
      this.controller = group;
      this.maxOffset = maxOffset;
      this.listener = new DelegatingWidget();
      // The listener is the object queued on the engine, and its target points back here.
      this.listener.target = this;
   }

   /**
    * Stops playback at offset; -1 picks maxOffset when playing forward and 0 in reverse. The group
    * is left paused with time 0 and the listener leaves the event queue.
    */
   public static void setOffset(int offset, ScrollBinding binding) {
      Group group = binding.controller;
      if(-1 == offset) {
         boolean reversing;
         if(Group.getRate(group) < 0) {
            reversing = true;
         } else {
            reversing = false;
         }

         if(!reversing) {
            offset = binding.maxOffset;
         } else {
            offset = 0;
         }
      }

      // Applies the offset with one zero-delta update, then zeroes time so the next resetOffset
      // takes its starting offset.
      group.time = offset;
      group.update(0, 0);
      group.time = 0;
      group.paused = true;
      hrcc.instance.engine.eventQueue.remove(binding.listener);
   }

   /**
    * Starts playback from offset, and -1 picks 0 forward and maxOffset in reverse, the ends
    * opposite to setOffset. A group whose time is not 0 resumes from where it is.
    */
   public static void resetOffset(int offset, ScrollBinding binding) {
      Group group = binding.controller;
      hrcc.instance.engine.eventQueue.add(binding.listener);
      if(-1 == offset) {
         boolean reversing;
         if(Group.getRate(group) < 0) {
            reversing = true;
         } else {
            reversing = false;
         }

         if(!reversing) {
            offset = 0;
         } else {
            offset = binding.maxOffset;
         }
      }

      if(group.time == 0) {
         group.time = offset;
      }

      group.paused = false;
      group.update(0, 0);
   }

   /**
    * Detaches from the owner and stops the group at its end before dropping it. With no
    * controller, only the owner is cleared.
    */
   public static void clearBinding(ScrollBinding binding) {
      ActiveSlot.clearOwner(binding);
      if(binding.controller != null) {
         setOffset(-1, binding);
      }

      binding.controller = null;
   }

   /**
    * Example: scale 2 sets rate 131072. A negative scale gives a negative rate, which setOffset,
    * resetOffset and onEvent treat as reversing.
    */
   public static void setScale(int scale, ScrollBinding binding) {
      // Converts scale to 16.16 fixed point.
      binding.controller.rate = scale << 16;
   }

   public final void onEvent(int event, int elapsed) {
      Group group = this.controller;
      group.update(0, elapsed);
      if(-1 != this.maxOffset) {
         // Keep running until the group reaches the end it is moving towards.
         if(Group.getRate(group) >= 0 || group.time > 0) {
            boolean reversing;
            if(Group.getRate(group) < 0) {
               reversing = true;
            } else {
               reversing = false;
            }

            if(reversing || group.time < this.maxOffset) {
               return;
            }
         }

         setOffset(-1, this);
         if(this.owner != null) {
            // The owner receives event 1 with this binding's slot index as the value.
            this.owner.handleEvent(null, 1, this.slotIndex);
         }
      }

   }
}
