/**
 * Collects play statistics as a visitor over four game kinds. Each kind maps to a fixed slot 0 to
 * 3 of the per-slot arrays: rounds, wins, net sum, biggest win and longest streak. Every visit
 * runs accumulate, which also tracks a win streak across visits and the overall positive and
 * negative totals. Visits to the card and reel games then add counters of their own.
 */
public final class StatsCollector extends NodeVisitor {
   public int[] counts;
   public int[] sums = null;
   public int[] biggestWins;
   public int negativeTotal;
   public int positiveTotal;
   public int pokerJackpotCount;
   /**
    * This is the slot of the previous visit. It starts at -1, so the first win begins a streak of
    * 1.
    */
   public int lastIndex;
   public int slotsJackpotCount;
   public int[] winCounts;
   /**
    * Counts consecutive wins in the same slot. A loss resets it to 0, and a win in another slot
    * restarts it at 1.
    */
   public int streak;
   public int bustCount;
   public int[] maxStreaks;
   public int blackjackCount;

   // All counters saturate at 99999999.
   private static void accumulate(TimedState state, int index, StatsCollector stats) {
      // hasWon drives the win count and streak, and roundNet is the net amount added to the slot's
      // sum.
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
         int[] winArray = stats.winCounts;
         int newWinCount;
         if(99999999 < stats.winCounts[index] + 1) {
            newWinCount = 99999999;
         } else {
            newWinCount = stats.winCounts[index] + 1;
         }

         winArray[index] = newWinCount;
      }

      int newSum;
      // The sum is clamped on both sides. Example: 99999990 plus 20 becomes 99999999.
      if(-99999999 > stats.sums[index] + timer) {
         newSum = -99999999;
      } else {
         newSum = stats.sums[index] + timer;
      }

      if(99999999 < newSum) {
         newSum = 99999999;
      }

      stats.sums[index] = newSum;
      // A positive net can raise biggestWins and adds to positiveTotal. A zero or negative net
      // adds its magnitude to negativeTotal, so a net of -50 adds 50.
      if(timer > 0) {
         if(timer > stats.biggestWins[index]) {
            stats.biggestWins[index] = timer;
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

      // Example: wins in slots 2, 2 and 3 give streaks 1, 2 and 1, and a loss anywhere gives 0.
      if(!timed) {
         stats.streak = 0;
      } else if(stats.lastIndex != index) {
         stats.streak = 1;
      } else if(99999999 < stats.streak + 1) {
         stats.streak = 99999999;
      } else {
         stats.streak = stats.streak + 1;
      }

      // The streak is credited only to the slot just visited.
      if(stats.streak > stats.maxStreaks[index]) {
         stats.maxStreaks[index] = stats.streak;
      }

      stats.lastIndex = index;
   }

   /**
    * Slot 3 for reel games; a zero jackpotState (the prize won) also counts a slots jackpot.
    */
   public final void visit(ReelGame game) {
      accumulate(game, 3, this);
      if(game.jackpotState == 0) {
         int newJackpots;
         if(99999999 < 1 + this.slotsJackpotCount) {
            newJackpots = 99999999;
         } else {
            newJackpots = 1 + this.slotsJackpotCount;
         }

         this.slotsJackpotCount = newJackpots;
      }

   }

   /**
    * Slot 2 for poker games; counts a jackpot when the hand won it (flag 1).
    */
   public final void visit(PokerGame game) {
      accumulate(game, 2, this);
      if(game.hand.jackpot == 1) {
         int newJackpots;
         if(99999999 < 1 + this.pokerJackpotCount) {
            newJackpots = 99999999;
         } else {
            newJackpots = 1 + this.pokerJackpotCount;
         }

         this.pokerJackpotCount = newJackpots;
      }

   }

   public StatsCollector() {
      this.biggestWins = null;
      this.counts = null;
      this.winCounts = null;
      this.maxStreaks = null;
      // Each per-slot array holds four entries, one per visited kind.
      this.sums = new int[4];
      this.biggestWins = new int[4];
      this.counts = new int[4];
      this.winCounts = new int[4];
      this.maxStreaks = new int[4];
      this.lastIndex = -1;
   }

   /**
    * Slot 0; blackjackCount collects blackjacks and bustCount busts across the active deck slots.
    */
   public final void visit(BattleSceneState state) {
      accumulate(state, 0, this);
      int previousBlackjacks = this.blackjackCount;
      int blackjacks = 0;
      // Only the first remaining hands of the player's pair are checked, and each blackjack adds
      // one.
      byte slotCount = state.playerHands.remaining;

      for(int slot = 0; slot < slotCount; ++slot) {
         if(Hand.isBlackjack(SlotPair.getHand(slot, state.playerHands))) {
            ++blackjacks;
         }
      }

      int newBlackjacks;
      if(99999999 < previousBlackjacks + blackjacks) {
         newBlackjacks = 99999999;
      } else {
         newBlackjacks = previousBlackjacks + blackjacks;
      }

      this.blackjackCount = newBlackjacks;
      int previousBusts = this.bustCount;
      int busts = 0;
      byte bustSlotCount = state.playerHands.remaining;

      // The bust count walks the same hands and adds one for each bust.
      for(int slot = 0; slot < bustSlotCount; ++slot) {
         if(Hand.isBust(SlotPair.getHand(slot, state.playerHands))) {
            ++busts;
         }
      }

      int newBusts;
      if(99999999 < previousBusts + busts) {
         newBusts = 99999999;
      } else {
         newBusts = previousBusts + busts;
      }

      this.bustCount = newBusts;
   }

   public final void visit(RouteState state) {
      // Slot 1, with no extra counters.
      accumulate(state, 1, this);
   }
}
