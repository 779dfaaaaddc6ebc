public final class StatsCollector extends NodeVisitor {
   public int[] counts;
   public int[] sums = null;
   public int[] maxLengths;
   public int negativeTotal;
   public int positiveTotal;
   public int groupCount;
   public int lastIndex;
   public int breakCount;
   public int[] trueCounts;
   public int streak;
   public int textCount;
   public int[] maxStreaks;
   public int nodeCount;

   // All counters saturate at 99999999.
   private static void accumulate(TimedState state, int index, StatsCollector stats) {
      boolean timed = state.hasWon();
      int timer = state.roundNet;
      int[] countArray = stats.counts;
      int newCount;
      if(99999999 < stats.counts[index] + 1) {
         newCount = 99999999;
      } else {
         newCount = stats.counts[index] + 1;
      }

      countArray[index] = newCount;
      if(timed) {
         int[] trueArray = stats.trueCounts;
         int newTrueCount;
         if(99999999 < stats.trueCounts[index] + 1) {
            newTrueCount = 99999999;
         } else {
            newTrueCount = stats.trueCounts[index] + 1;
         }

         trueArray[index] = newTrueCount;
      }

      int newSum;
      if(-99999999 > stats.sums[index] + timer) {
         newSum = -99999999;
      } else {
         newSum = stats.sums[index] + timer;
      }

      if(99999999 < newSum) {
         newSum = 99999999;
      }

      stats.sums[index] = newSum;
      if(timer > 0) {
         if(timer > stats.maxLengths[index]) {
            stats.maxLengths[index] = timer;
         }

         int newPositive;
         if(99999999 < stats.positiveTotal + timer) {
            newPositive = 99999999;
         } else {
            newPositive = stats.positiveTotal + timer;
         }

         stats.positiveTotal = newPositive;
      } else {
         int newNegative;
         if(99999999 < stats.negativeTotal - timer) {
            newNegative = 99999999;
         } else {
            newNegative = stats.negativeTotal - timer;
         }

         stats.negativeTotal = newNegative;
      }

      // The streak counts consecutive timed visits to the same index and resets on any untimed
      // one.
      if(!timed) {
         stats.streak = 0;
      } else if(stats.lastIndex != index) {
         stats.streak = 1;
      } else if(99999999 < stats.streak + 1) {
         stats.streak = 99999999;
      } else {
         stats.streak = stats.streak + 1;
      }

      if(stats.streak > stats.maxStreaks[index]) {
         stats.maxStreaks[index] = stats.streak;
      }

      stats.lastIndex = index;
   }

   /**
    * Slot 3 for reel games; a zero state2 also counts a break.
    */
   public final void visit(ReelGame game) {
      accumulate(game, 3, this);
      if(game.state2 == 0) {
         int newBreaks;
         if(99999999 < 1 + this.breakCount) {
            newBreaks = 99999999;
         } else {
            newBreaks = 1 + this.breakCount;
         }

         this.breakCount = newBreaks;
      }

   }

   /**
    * Slot 2 for poker games; counts a group when the hand won the jackpot (flag 1).
    */
   public final void visit(PokerGame game) {
      accumulate(game, 2, this);
      if(game.hand.jackpot == 1) {
         int newGroups;
         if(99999999 < 1 + this.groupCount) {
            newGroups = 99999999;
         } else {
            newGroups = 1 + this.groupCount;
         }

         this.groupCount = newGroups;
      }

   }

   /**
    * All per-slot arrays hold four entries, indexed 0 to 3 by the visit overloads; lastIndex -1
    * means no visit yet.
    */
   public StatsCollector() {
      this.maxLengths = null;
      this.counts = null;
      this.trueCounts = null;
      this.maxStreaks = null;
      this.sums = new int[4];
      this.maxLengths = new int[4];
      this.counts = new int[4];
      this.trueCounts = new int[4];
      this.maxStreaks = new int[4];
      this.lastIndex = -1;
   }

   /**
    * Slot 0; nodeCount collects blackjacks and textCount busts across the active deck slots.
    */
   public final void visit(BattleSceneState state) {
      accumulate(state, 0, this);
      int previousNodes = this.nodeCount;
      int blackjacks = 0;
      byte slotCount = state.playerHands.remaining;

      for(int slot = 0; slot < slotCount; ++slot) {
         if(Hand.isBlackjack(SlotPair.getSlot(slot, state.playerHands))) {
            ++blackjacks;
         }
      }

      int newNodes;
      if(99999999 < previousNodes + blackjacks) {
         newNodes = 99999999;
      } else {
         newNodes = previousNodes + blackjacks;
      }

      this.nodeCount = newNodes;
      int previousTexts = this.textCount;
      int busts = 0;
      byte bustSlotCount = state.playerHands.remaining;

      for(int slot = 0; slot < bustSlotCount; ++slot) {
         if(Hand.isBust(SlotPair.getSlot(slot, state.playerHands))) {
            ++busts;
         }
      }

      int newTexts;
      if(99999999 < previousTexts + busts) {
         newTexts = 99999999;
      } else {
         newTexts = previousTexts + busts;
      }

      this.textCount = newTexts;
   }

   /**
    * Slot 1.
    */
   public final void visit(RouteState state) {
      accumulate(state, 1, this);
   }
}
