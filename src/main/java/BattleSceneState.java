/**
 * Plays one blackjack-style round as a numbered phase machine. reset clears the hands and sets
 * phase 1. Each onStep call picks the next phase from the current phase and the input, runs that
 * phase's action on the shoe, the player slots or the dealer hand, then stores the phase and calls
 * beginState. Money flows through ScoreTracker and roundNet as stakes are charged, the side bet
 * settles and payouts are made. On reaching phase 26, onReset settles the slots and the state
 * switches to 6. reset and the money methods handle two player slots, indices 0 and 1.
 */
public final class BattleSceneState extends TimedState {
   public int[] offeredActions = null;
   /**
    * Starts at 26, the end phase, until reset sets phase 1.
    */
   public int phase = 26;
   /**
    * The push-only part of the last settlement; onReset sets it and reset clears it.
    */
   public int refund;
   /**
    * Running net of the side bet settled in phase 12; hasWon and isRoundLost subtract it from
    * roundWin so it never counts as a hand win.
    */
   public int sideBet;
   public SlotPair playerHands = new SlotPair();
   public Hand dealerHand = new Hand();
   /**
    * Cards are drawn from index remaining-1; at phase 1 the shoe is refilled and shuffled when 78
    * or fewer cards remain.
    */
   public Deck shoe = new Deck();

   // index 2 is the dealer's hand, lower indices are the player's slots
   public static Hand getHand(int index, BattleSceneState state) {
      if(index == 2) {
         return state.dealerHand;
      }

      // Player slots exist only below playerHands.remaining; other indices give null.
      if(index < state.playerHands.remaining) {
         return SlotPair.getHand(index, state.playerHands);
      }

      return null;
   }

   public BattleSceneState(GameSession session) {
      super(session);
      this.offeredActions = new int[4];
      this.offeredActions[0] = 0;
      this.offeredActions[1] = 0;
      this.offeredActions[2] = 0;
      this.offeredActions[3] = 0;
   }

   public final void handleInput(NodeVisitor visitor) {
      visitor.visit(this);
   }

   public final void beginState() {
      // In state 5, the current phase goes to handleEvent with code 6 in place of the base
      // beginState.
      if(this.state == 5) {
         this.handleEvent(null, 6, this.phase);
      } else {
         super.beginState();
      }

   }

   public final boolean hasRemainingSteps() {
      // False only when phase is 3 or more and the base has no steps left; phases below 3 always
      // report steps remaining.
      return 3 <= this.phase && !super.hasRemainingSteps()?false:true;
   }

   // picks the next phase from the current one and the input, then runs its action
   public final void onStep(int input) {
      // When runStateMachine returns true, this call does nothing more.
      if(!runStateMachine(this)) {
         int next;
         if(this.phase == 1) {
            // Input 65 goes to phase 0, which has no action and then steps back to 1. Otherwise a
            // low shoe is refilled in phase 2 before dealing, or dealing starts at phase 3.
            if(input == 65) {
               next = 0;
            } else if(this.shoe.remaining <= 78) {
               next = 2;
            } else {
               next = 3;
            }
         } else if(this.phase == 10) {
            // Offers the side bet only if the score covers half the stake, rounded up, the
            // dealer's second card has rank field 12, and the player has no natural.
            if(GameSession.getScore(this.context) >= (this.getMaxValue() + 1 >> 1) && (this.dealerHand.cards[1] & 60) >> 2 == 12 && !SlotPair.isSingleBlackjack(this.playerHands)) {
               next = 11;
            } else if(Hand.isBlackjack(this.dealerHand) || SlotPair.isSingleBlackjack(this.playerHands)) {
               // Without a side bet, a natural on either side skips play and goes straight to
               // dealer settlement at 22; otherwise play starts at 15.
               next = 22;
            } else {
               next = 15;
            }
         } else if(this.phase == 11) {
            // Phase 11 waits for the side-bet answer: input 16 takes it in phase 12, and any other
            // input declines it.
            if(input == 16) {
               next = 12;
            } else if(Hand.isBlackjack(this.dealerHand)) {
               next = 22;
            } else {
               next = 15;
            }
         } else if(this.phase == 12) {
            if(Hand.isBlackjack(this.dealerHand)) {
               next = 22;
            } else {
               next = 13;
            }
         } else if(this.phase == 15) {
            // Input 15 draws to the current slot (17), 19 ends the slot (16), 14 doubles (18), and
            // every other input splits (19).
            if(input == 15) {
               next = 17;
            } else if(input == 19) {
               next = 16;
            } else if(input == 14) {
               next = 18;
            } else {
               next = 19;
            }
         } else if(this.phase == 16) {
            // While another slot is left, play moves to it through 20 and 17; otherwise the dealer
            // plays from 22.
            if(this.playerHands.current + 1 < this.playerHands.remaining) {
               next = 20;
            } else {
               next = 22;
            }
         } else if(17 <= this.phase && this.phase <= 19) {
            next = 21;
         } else if(this.phase == 21) {
            // Phase 21 follows every draw, double or split. A one-card hand gets another card;
            // otherwise canPlayOn chooses between a new decision and ending the slot.
            if(hasOneCard(this)) {
               next = 17;
            } else if(canPlayOn(this)) {
               next = 15;
            } else {
               next = 16;
            }
         } else if(this.phase == 22) {
            // When the dealer's first card has mode field 0, phase 23 sets it first. After that
            // the loop 22, 24, 25, 22 draws dealer cards until a stop rule holds.
            if((this.dealerHand.cards[0] & 192) >> 6 == 0) {
               next = 23;
            } else {
               boolean allBust = true;

               Hand slot;
               for(int i = 0; i < this.playerHands.remaining; ++i) {
                  slot = SlotPair.getHand(i, this.playerHands);
                  if(!Hand.isBust(slot)) {
                     allBust = false;
                  }
               }

               // The dealer stops at 26 when every slot is bust, on a player natural, at 7 cards,
               // when bust, or at 17 or more.
               if(allBust || SlotPair.isSingleBlackjack(this.playerHands) || this.dealerHand.count >= 7 || Hand.isBust(this.dealerHand) || Hand.score(true, false, this.dealerHand) >= 17) {
                  next = 26;
               } else {
                  next = 24;
               }
            }
         } else if(this.phase == 23) {
            next = 25;
         } else if(this.phase == 25) {
            next = 22;
         } else if(this.phase == 20) {
            next = 17;
         } else {
            // Phases with no rule, such as 2 to 9, 13, 14 and 24, advance by one.
            next = this.phase + 1;
         }

         // The action below runs before this.phase changes, so helpers still see the old phase; at
         // the phase-9 deal, phase still reads 8.
         int newPhase = next;
         switch(next) {
         case 2:
            Deck stack = this.shoe;
            Deck.fillDeck(stack);
            Deck.shuffle(stack);
            break;
         case 3:
         // Phases 3, 7 and 17 give the current player slot one card.
         case 7:
         case 17:
            short drawn = popCard(this);
            SlotPair slots = this.playerHands;
            Hand.addCard(drawn, slots.hands[slots.current]);
            break;
         case 5:
            short dealerCard = popCard(this);
            // The card dealt here takes mode 0 unless pendingState is 2, replacing the mode 3 that
            // popCard set.
            if(this.pendingState != 2) {
               dealerCard = BitFields.setMode(dealerCard, 0);
            }

            Hand.addCard(dealerCard, this.dealerHand);
            break;
         case 9:
            dealToDealer(this);
            break;
         case 12:
            byte sign;
            if(Hand.isBlackjack(this.dealerHand)) {
               sign = 2;
            } else {
               sign = -1;
            }

            // The side bet uses half the stake, rounded up: stake 5 gives 3, so a dealer natural
            // adds 6 and anything else takes away 3.
            int maxValue = this.getMaxValue();
            int amount = (maxValue + 1 >> 1) * sign;
            ScoreTracker.addScore(amount, this.context.stats);
            this.roundNet += amount;
            this.sideBet += amount;
            break;
         case 18:
            chargeStake(this);
            short doubledCard = popCard(this);
            SlotPair doubledSlots = this.playerHands;
            Hand.addCard(doubledCard, doubledSlots.hands[doubledSlots.current]);
            // Marks the slot as doubled; payouts and canPlayOn read this flag.
            doubledSlots.hands[doubledSlots.current].doubled = true;
            break;
         case 19:
            chargeStake(this);
            SlotPair splitSlots = this.playerHands;
            Hand source = splitSlots.hands[splitSlots.current];
            short[] sourceCards = source.cards;
            // Split: the current slot's last card moves into the next free slot, which is cleared
            // and then counted in remaining.
            byte newCount = (byte)(source.count - 1);
            source.count = newCount;
            short movedCard = sourceCards[newCount];
            Hand target = splitSlots.hands[splitSlots.remaining++];
            target.count = 0;
            target.doubled = false;
            Hand.addCard(movedCard, target);
            break;
         case 20:
            ++this.playerHands.current;
            break;
         case 23:
            Hand dealer = this.dealerHand;
            short[] dealerCards = dealer.cards;
            // Setting mode 3 makes the next phase-22 check go on to the stop rules.
            dealerCards[0] = BitFields.setMode(dealer.cards[0], 3);
            break;
         case 24:
            dealToDealer(this);
         }

         this.phase = newPhase;
         this.beginState();
         // At phase 26 onReset pays out, then state 6 is entered with a second beginState call.
         if(newPhase == 26) {
            this.onReset();
            this.state = 6;
            this.beginState();
         }
      }

   }

   /**
    * Sum of the stakes still on both slots; it is nonzero only while state is 5 to 7.
    */
   public final int getRawValue() {
      return stakeOn(0, this) + stakeOn(1, this);
   }

   public final int getCurrentValue() {
      return this.getTableEntry(0, this);
   }

   public final void setCurrentValue(int value) {
      this.setTableEntry(0, value, this);
   }

   /**
    * Credits the drop in staked value caused by the base applyValue: if stakes fall from 10 to 0,
    * score and roundNet both gain 10.
    */
   public final void applyValue(int value) {
      int before = this.getRawValue();
      super.applyValue(value);
      int change = before - this.getRawValue();
      ScoreTracker.addScore(change, this.context.stats);
      this.roundNet += change;
   }

   public final boolean hasWon() {
      // A win must exceed the side-bet result: roundWin 3 with sideBet 3 is not a win.
      return super.hasWon() && this.roundWin - this.sideBet > 0;
   }

   public final boolean isReady() {
      // True only for a win where the player had a natural and the dealer did not.
      return this.hasWon() && SlotPair.isSingleBlackjack(this.playerHands) && !Hand.isBlackjack(this.dealerHand);
   }

   public final int scaleForState(int value) {
      return value;
   }

   public final int getMinValue() {
      return 1;
   }

   public final boolean isAtLimit() {
      return this.isAllowed(0, this);
   }

   public final void resetCounter() {
      this.setMode(0, this);
   }

   public final void onReset() {
      // The refund is the part of the payout that comes only from pushes: it evens the round's
      // net (roundNet) but is not paid as a win (roundWin); the rest goes through addDelta.
      int withPush = slotPayout(0, true, this) + slotPayout(1, true, this);
      int withoutPush = slotPayout(0, false, this) + slotPayout(1, false, this);
      // A pushed slot and a lost slot at stake 5 give withPush 5, withoutPush 0 and refund 5.
      this.refund = withPush - withoutPush;
      this.addDelta(withoutPush, this);
      this.roundNet += this.refund;
   }

   public final void advance() {
   }

   public final void onPause() {
      // The stats collector always visits; achievements visit only when ScoreTracker.isAtZero is
      // false.
      this.handleInput(((StoreScreen)hrcc.instance.engine).context.statsCollector);
      NodeVisitor achievements = this.context.achievements;
      if(!ScoreTracker.isAtZero(this)) {
         this.handleInput(achievements);
      }

      // Pays back every return, pushes included.
      ScoreTracker.addScore(slotPayout(0, true, this) + slotPayout(1, true, this), this.context.stats);
   }

   public final int getStepCost(int step) {
      int cost;
      // Step 2 costs 10; other steps use the base cost.
      if(2 == step) {
         cost = 10;
      } else {
         cost = super.getStepCost(step);
      }

      return cost;
   }

   public final void restart() {
      // A restart is one onStep with input 0.
      this.onStep(0);
   }

   public static boolean isRoundLost(BattleSceneState state) {
      // Lost only on a net loss where the hands, with the side bet removed, also lost.
      return TimedState.isNetLoss(state) && state.roundWin - state.sideBet < 0;
   }

   public static boolean canPlayOn(BattleSceneState state) {
      Hand last = SlotPair.getHand(-1, state.playerHands);
      boolean result;
      // A one-card hand may always continue.
      if(hasOneCard(state)) {
         result = true;
      } else {
         // A live hand under 21, with fewer than 7 cards and not doubled, may continue unless it
         // is part of a split whose first cards both have rank field 12.
         if(!Hand.isBust(last) && Hand.score(true, false, last) < 21 && last.count < 7 && !last.doubled) {
            SlotPair slots = state.playerHands;
            result = false;
            if(SlotPair.isSplit(slots) && ((slots.hands[0].cards[0] & 60) >> 2 == 12 && (slots.hands[1].cards[0] & 60) >> 2 == 12)) {
               result = true;
            }

            if(!result) {
               return true;
            }

            return false;
         }

         result = false;
      }

      return result;
   }

   private static void dealToDealer(BattleSceneState state) {
      short card = popCard(state);
      // Forcing applies only to the phase-9 deal, while phase still reads 8, and only when store
      // slot 19 is ready.
      if(state.phase == 8 && ((StoreScreen)hrcc.instance.engine).context.slots.slots[19].isReady()) {
         card = BitFields.setCount(card, 12);
      }

      Hand.addCard(card, state.dealerHand);
   }

   private static void chargeStake(BattleSceneState state) {
      // Charges one stake against score and roundNet; doubling and splitting both call it.
      int amount = -state.getMaxValue();
      ScoreTracker.addScore(amount, state.context.stats);
      state.roundNet += amount;
   }

   public static int slotPayout(int index, boolean includePush, BattleSceneState state) {
      int stake = state.getMaxValue();
      int amount = 0;
      boolean dealerBlackjack = Hand.isBlackjack(state.dealerHand);
      boolean singleSlot = SlotPair.isSingleBlackjack(state.playerHands);
      // A dealer blackjack against a player natural returns only the stake, and only when pushes
      // count.
      if(dealerBlackjack && singleSlot && index == 0) {
         if(includePush) {
            amount += stake;
         }
      } else if(singleSlot && index == 0) {
         // A player natural pays stake plus 3:2 rounded up; stake 5 gives 5 + 8 = 13 before
         // scaling.
         amount = amount + stake + (stake * 3 + 1 >> 1);
         amount = TimedState.scaleByState(amount, state);
      } else if(!dealerBlackjack) {
         int dealerScore;
         if(Hand.isBust(state.dealerHand)) {
            dealerScore = 0;
         } else {
            dealerScore = Hand.score(true, false, state.dealerHand);
         }

         // Indices past the last slot pay 0, and so do bust slots.
         if(index <= state.playerHands.remaining - 1) {
            Hand slot = SlotPair.getHand(index, state.playerHands);
            if(!Hand.isBust(slot)) {
               int slotScore = Hand.score(true, false, slot);
               if(dealerScore == slotScore) {
                  if(includePush) {
                     // A push returns the stake, or both stakes when doubled, and only when pushes
                     // count.
                     amount += stake;
                     if(slot.doubled) {
                        amount += stake;
                     }
                  }
               } else if(dealerScore < slotScore) {
                  // A win pays twice the stake, and twice that again when doubled: stake 5 gives
                  // 10, or 20, before scaling.
                  amount = amount + stake + stake;
                  if(slot.doubled) {
                     amount = amount + stake + stake;
                  }

                  amount = TimedState.scaleByState(amount, state);
               }
            }
         }
      }

      return amount;
   }

   public static int stakeOn(int index, BattleSceneState state) {
      int bonus = 0;
      // Stakes count as on the table only while state is 5 to 7.
      if(state.state >= 5 && state.state < 8) {
         int stake = state.getMaxValue();
         if(index <= state.playerHands.remaining - 1) {
            bonus = stake;
            if(SlotPair.getHand(index, state.playerHands).doubled) {
               bonus = stake + stake;
            }
         }
      }

      return bonus;
   }

   private static boolean hasOneCard(BattleSceneState state) {
      boolean result;
      if(SlotPair.getHand(-1, state.playerHands).count == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private static short popCard(BattleSceneState state) {
      Deck stack = state.shoe;
      // An empty shoe is not decremented, so index 0 is read again.
      if(stack.remaining > 0) {
         --stack.remaining;
      }

      short card = stack.cards[stack.remaining];
      short result = card;
      IntervalBuffer forced = ((StoreScreen)hrcc.instance.engine).context.slots.slots[20];
      int mode = forced.mode;
      // a set option forces the drawn card: hundreds digit picks the level, the rest the count
      if(forced.isReady()) {
         // Mode 312 gives level 2 and count 10; a level outside 0..3 or a count outside 0..12
         // leaves the card as drawn.
         int level = mode / 100 - 1;
         int count = mode % 100 - 2;
         if(count >= 0 && count <= 12 && level > -1 && level < 4) {
            result = BitFields.setCount(card, count);
            result = BitFields.setLevel(result, level);
         }
      }

      // Every drawn card leaves with mode 3.
      return BitFields.setMode(result, 3);
   }

   public final boolean applyCommand(int command, int argument) {
      boolean handled = false;
      // Command 18 rewrites the shoe's top card, which popCard takes next: argument 312 gives
      // level 2 and count 10.
      if(18 == command) {
         byte count = 14;
         byte level = -1;
         byte levelDigit = (byte)(argument / 100 % 10);
         byte countDigits = (byte)(argument % 100);
         if(countDigits >= 2 && countDigits < 15) {
            count = (byte)(countDigits - 2);
         }

         if(levelDigit >= 1 && levelDigit < 5) {
            level = (byte)(levelDigit - 1);
         }

         // 14 and -1 mark an invalid count or level, and either one leaves the card unchanged;
         // command 18 is still reported as handled.
         if(count != 14 && level != -1) {
            Deck stack = this.shoe;
            stack.cards[stack.remaining - 1] = BitFields.setCount(stack.cards[stack.remaining - 1], count);
            stack.cards[stack.remaining - 1] = BitFields.setLevel(stack.cards[stack.remaining - 1], level);
         }

         handled = true;
      }

      if(handled || super.applyCommand(command, argument)) {
         return true;
      }

      return false;
   }

   public final void reset() {
      SlotPair slots = this.playerHands;

      Hand slot;
      // Clears both player slots and the dealer hand, then sets phase 1 and calls beginState, all
      // before the base reset.
      for(int i = 0; i < 2; ++i) {
         slot = slots.hands[i];
         slot.count = 0;
         slot.doubled = false;
      }

      slots.remaining = 1;
      slots.current = 0;
      slot = this.dealerHand;
      slot.count = 0;
      slot.doubled = false;
      this.refund = 0;
      this.sideBet = 0;
      this.phase = 1;
      this.beginState();
      super.reset();
   }
}
