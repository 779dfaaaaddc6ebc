/**
 * Runs a five-card draw round on a 52-key deck whose keys hold a suit in bits 0 to 1 and a rank in
 * bits 2 to 5. reset shuffles the first 15 positions and deals five cards; onStep then moves step
 * through reveals, the replacement of unheld cards at step 10, a second reveal and, at step 16,
 * onReset. onReset rates the hand into hand.level (10 meaning no win), marks the scoring cards
 * with bit 0x400 and credits the award. Rank 0 cards act as wilds in the ratings, and applyCommand
 * can overwrite single cards or load a preset hand.
 */
public final class PokerGame extends TimedState {
	public Level hand;
	public short[] deck;
	/**
	 * Index of the next deck card to draw; dealHand sets it to 5 and each replacement at step 10
	 * moves it on by one.
	 */
	public short deckPos;
	/**
	 * Position in the round that onStep advances: 1 deals, 3 to 7 and 11 to 15 act on slots 0 to
	 * 4, 10 replaces unheld cards, 16 ends the round and 17 wraps to 1.
	 */
	public int step;

	/**
	 * Rates the hand into hand.level, marks the scoring cards and credits the award through
	 * addDelta.
	 */
	public final void onReset()
	{
		byte wilds;
		byte[] ranks;
		byte[] suits;
		int i;
		int max;
		boolean maxBet;

		// maxBet is true only when the raw value equals the tier threshold for the current level;
		// it is passed to every setLevel call below.
		maxBet = (getRawValue() == ScoreTracker.getTierThreshold(GameSession.getTier(
				context)));
		ranks = new byte[13];
		suits = new byte[4];

		i = 0;
		while(i<ranks.length)
		{
			ranks[i] = 0;
			++i;
		}
		i = 0;
		while (i < suits.length) {
			suits[i] = 0;
			++i;
		}

		hand.level = 10;
		
		i = 4;
		while(true) {
			if(i<0) 
				break;
			
			short key = hand.cards[i];
			// E.g. key 22 gives rank (22 & 60) >> 2 = 5 and suit 22 & 3 = 2.
			int rank = (key & 60) >> 2;
			++ranks[rank];
			int suit = key & 3;
			++suits[suit];
			--i;
		}
		
		boolean matched = false;
		
		hand.level = 10;
		
		// The first royal-flush test passes 0 wilds, so this checks the hand as dealt
		// before rank 0 is treated specially.
		if (Level.isRoyalFlush(ranks, suits, 0, hand)) 
			Level.setLevel(9, maxBet, hand);
		else
		{
			// Four rank-0 cards give level 8 without going through the wild-card checks below.
			if(ranks[0]==4)
				Level.setLevel(8, maxBet, hand);
			else
			{
				
				// From here rank 0 cards are pulled out of the counts; wilds keeps how many there
				// were, and the helpers receive it separately.
				wilds = ranks[0];
				ranks[0] = 0;
				i = 0;
				while(i<suits.length)
				{
					suits[i] = 0;
					++i;
				}
				// Suits are recounted from natural cards only, so the flush checks see just the
				// non-wild suits.
				i = 4;
				while(i>=0)
				{
					if(((hand.cards[i])&60)>>2!=0)
						++suits[(hand.cards[i])&3];
					--i;
				}
				
				// Levels are tried from 7 down to 0, so the first match is the highest level the
				// helpers accept and the loop stops there.
				for(i=7;i>=0;i--)
				{					
					switch(i)
					{
						case 0: matched = Level.fillOfAKind(3, ranks, wilds, hand); break;
						case 1: matched = Level.isStraight(ranks, wilds, hand); break;
						case 2: matched = Level.isFlush(suits, wilds, hand); break;
						// With the rank-0 cards set aside, exactly two ranks left is enough for
						// level 3 because the earlier cases have already failed.
						case 3: // exactly two distinct ranks remain
							max = 0;
							for (int j = 0; j < 13; ++j)
								if (ranks[j] > 0)
									++max;
							matched = max == 2;
							break;
						case 4: matched = Level.fillOfAKind(4, ranks, wilds, hand); break;
						case 5: matched = Level.isStraightFlush(ranks, suits, wilds, hand); break;
						case 6: matched = Level.fillOfAKind(5, ranks, wilds, hand); break;
						case 7: matched = Level.isRoyalFlush(ranks, suits, wilds, hand); break;
						default: matched = false; break;
					}
					if(matched)
					{
						Level.setLevel(i, maxBet, hand);
						break;
					}
				}
			}
		}
		
		max = hand.level;
		i = 4;
		while(i>=0)
		{
			short key = hand.cards[i];
			int rank = (key & 60) >> 2;
			
			// A card gets bit 0x400 when it counts toward the result: rank-0 cards on any win,
			// cards whose rank occurs more than once for levels 0, 4 and 8, and every card for the
			// other winning levels; at level 10 nothing is marked.
			if((max!=10 && rank==0) || ((max==4 || max==0 || max==8) && ranks[rank]>1) 
					|| max==7 || max==5 || max==3 || max==2 || max==1 || max==9 || max==6)
			{
				key = (short) (key | 0x400);
				hand.cards[i] = key;
			}
			--i;
		}
		
		max = getMaxValue();
		// The award is max scaled by oddsTenths in tenths, plus max once more when that is positive,
		// e.g. max 5 and oddsTenths 20 give 10 + 5 = 15; with oddsTenths 0 it stays 0.
		i = (max * hand.oddsTenths) / 10;
		if(i>0)
			i = (i + max);
		// When hand.jackpot is 1, the fixed payout for the session level is added on top.
		if(hand.jackpot == 1)
			i += getPayout(GameSession.getTier( context));
		TimedState.addDelta(i, this);
	}
	
	/**
	 * Fills the unshuffled deck with index 13 * suit + rank, so index 14 holds suit 1, rank 1; the
	 * order stays like this until reset shuffles it.
	 */
	public PokerGame(GameSession session)
	{
		super(session);
		deck = null;
		deck = new short[52];
		step = 1;
		hand = new Level();
		short[] cards = deck;
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 13; ++j) {
				short key = 0;
				key = BitFields.setLevel(key, i);
				key = BitFields.setCount(key, j);
				key = BitFields.setMode(key, 0);
				cards[13 * i + j] = key;
			}
		}
	}
	
	public final int getCurrentValue() {
		return TimedState.getTableEntry(2, this);
	}
	
	/**
	 * E.g. level 2 gives 10000; a level outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getPayout(int level)
	{
		int[] payouts = new int[7];
		payouts[0]=payouts[1]=2000;payouts[2]=10000;payouts[3]=50000;payouts[4]=200000;payouts[5]=payouts[6]=500000;
		return payouts[level];
	}

	/**
	 * True only when the round is won and the hand's jackpot flag is 1.
	 */
	public final boolean isReady() {
		boolean flag = false;
		if (hasWon() && hand.jackpot == 1)
			flag = true;

		return flag;
	}

	/**
	 * Index 5 costs a fixed 10; every other index uses the base cost.
	 */
	public final int getStepCost(int index) {
		int cost = 10;
		if (index != 5)
			cost = super.getStepCost(index);
		return cost;
	}

	/**
	 * Gives getMaxValue only while state is 5 or 6 and 0 otherwise; onReset compares this with the
	 * tier threshold.
	 */
	public final int getRawValue() {
		int value = 0;
		int current = state;
		if (current >= 5
				&& current < 7)
			value += getMaxValue();
		return value;
	}

	public final int getMinValue() {
		return 1;
	}

	public final boolean hasRemainingSteps() {
		boolean flag = true;
		// Steps are left while step is below 3, or while the base class still has steps.
		if (step >= 3 && !super.hasRemainingSteps())
			flag = false;
		return flag;
	}

	public final void resetCounter() {
		TimedState.setMode(2, this);
	}

	public final void setCurrentValue(int value) {
		TimedState.setTableEntry(2, value, this);
	}

	public final boolean isAtLimit() {
		return TimedState.isAllowed(2, this);
	}

	/**
	 * In state 5 the current step is sent as event 9 instead of starting the base state.
	 */
	public final void beginState() {
		if (state == 5)
			handleEvent(null, 9, step);
		else
			super.beginState();
	}

	public final boolean applyCommand(int command, int argument) {
		boolean flag = false;
		if (25 == command)
		{
			// The argument packs a card as slot * 1000 + suit * 100 + rank
			int slotCode;
			int suitCode;
			int slot = -1;
			int suit = -1;
			int rank = 14;
			// E.g. 3412 gives slotCode 3, suitCode 4 and 12, so slot 2, suit 3 and rank 10; a
			// field out of range leaves the card unchanged, though the command still counts as
			// handled.
			slotCode = argument / 1000;
			suitCode = (argument / 100) % 10;
			argument %= 100;
			if (argument >= 2
					&& argument < 15)
				rank = argument - 2;
			if (suitCode >= 1
					&& suitCode < 5)
				suit = suitCode - 1;
			if (slotCode >= 1
					&& slotCode < 6)
				slot = slotCode - 1;
			if(rank!=14 && suit!=-1 && slot!=-1)
				hand.cards[slot] = BitFields.setCount(BitFields.setLevel(hand.cards[slot], suit), rank);
			flag = true;
		} else 
		if (26 == command) 
		{
			// loads one of the preset hands
			short key0 = hand.cards[0];
			short key1 = hand.cards[1];
			short key2 = hand.cards[2];
			short key3 = hand.cards[3];
			short key4 = hand.cards[4];
			// Arguments 0 to 9 pick a preset; any other argument writes the five cards back
			// unchanged and still reports the command handled.
			switch (argument) {
			case 0:
				key0 = BitFields.setLevel(key0, 1);
				key0 = BitFields.setCount(key0, 8);
				key1 = BitFields.setLevel(key1, 0);
				key1 = BitFields.setCount(key1, 8);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 8);
				key3 = BitFields.setLevel(key3, 1);
				key3 = BitFields.setCount(key3, 1);
				key4 = BitFields.setLevel(key4, 1);
				key4 = BitFields.setCount(key4, 2);
				break;

			case 1:
				key0 = BitFields.setLevel(key0, 1);
				key0 = BitFields.setCount(key0, 2);
				key1 = BitFields.setLevel(key1, 0);
				key1 = BitFields.setCount(key1, 1);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 3);
				key3 = BitFields.setLevel(key3, 3);
				key3 = BitFields.setCount(key3, 5);
				key4 = BitFields.setLevel(key4, 1);
				key4 = BitFields.setCount(key4, 4);
				break;

			case 2:
				key0 = BitFields.setLevel(key0, 0);
				key0 = BitFields.setCount(key0, 5);
				key1 = BitFields.setLevel(key1, 0);
				key1 = BitFields.setCount(key1, 4);
				key2 = BitFields.setLevel(key2, 0);
				key2 = BitFields.setCount(key2, 8);
				key3 = BitFields.setLevel(key3, 0);
				key3 = BitFields.setCount(key3, 11);
				key4 = BitFields.setLevel(key4, 0);
				key4 = BitFields.setCount(key4, 10);
				break;

			case 3:
				key0 = BitFields.setLevel(key0, 0);
				key0 = BitFields.setCount(key0, 5);
				key1 = BitFields.setLevel(key1, 1);
				key1 = BitFields.setCount(key1, 5);
				key2 = BitFields.setLevel(key2, 3);
				key2 = BitFields.setCount(key2, 5);
				key3 = BitFields.setLevel(key3, 0);
				key3 = BitFields.setCount(key3, 11);
				key4 = BitFields.setLevel(key4, 2);
				key4 = BitFields.setCount(key4, 11);
				break;

			case 4:
				key0 = BitFields.setLevel(key0, 0);
				key0 = BitFields.setCount(key0, 5);
				key1 = BitFields.setLevel(key1, 1);
				key1 = BitFields.setCount(key1, 5);
				key2 = BitFields.setLevel(key2, 3);
				key2 = BitFields.setCount(key2, 5);
				key3 = BitFields.setLevel(key3, 2);
				key3 = BitFields.setCount(key3, 5);
				key4 = BitFields.setLevel(key4, 2);
				key4 = BitFields.setCount(key4, 11);
				break;

			case 5:
				key0 = BitFields.setLevel(key0, 0);
				key0 = BitFields.setCount(key0, 1);
				key1 = BitFields.setLevel(key1, 0);
				key1 = BitFields.setCount(key1, 5);
				key2 = BitFields.setLevel(key2, 0);
				key2 = BitFields.setCount(key2, 4);
				key3 = BitFields.setLevel(key3, 0);
				key3 = BitFields.setCount(key3, 3);
				key4 = BitFields.setLevel(key4, 0);
				key4 = BitFields.setCount(key4, 2);
				break;

			case 6:
				key0 = BitFields.setLevel(key0, 0);
				key0 = BitFields.setCount(key0, 11);
				key1 = BitFields.setLevel(key1, 1);
				key1 = BitFields.setCount(key1, 11);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 11);
				key3 = BitFields.setLevel(key3, 3);
				key3 = BitFields.setCount(key3, 11);
				key4 = BitFields.setLevel(key4, 0);
				key4 = BitFields.setCount(key4, 0);
				break;

			// Same cards as case 9 except slot 1, which holds a rank-0 card of suit 1 where case 9
			// has rank 10 of suit 2.
			case 7:
				key0 = BitFields.setLevel(key0, 2);
				key0 = BitFields.setCount(key0, 9);
				key1 = BitFields.setLevel(key1, 1);
				key1 = BitFields.setCount(key1, 0);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 12);
				key3 = BitFields.setLevel(key3, 2);
				key3 = BitFields.setCount(key3, 11);
				key4 = BitFields.setLevel(key4, 2);
				key4 = BitFields.setCount(key4, 8);
				break;

			// Four rank-0 cards plus rank 12, which onReset rates through ranks[0] == 4 unless
			// isRoyalFlush accepts it first.
			case 8:
				key0 = BitFields.setLevel(key0, 2);
				key0 = BitFields.setCount(key0, 0);
				key1 = BitFields.setLevel(key1, 1);
				key1 = BitFields.setCount(key1, 0);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 12);
				key3 = BitFields.setLevel(key3, 0);
				key3 = BitFields.setCount(key3, 0);
				key4 = BitFields.setLevel(key4, 3);
				key4 = BitFields.setCount(key4, 0);
				break;

			case 9:
				key0 = BitFields.setLevel(key0, 2);
				key0 = BitFields.setCount(key0, 9);
				key1 = BitFields.setLevel(key1, 2);
				key1 = BitFields.setCount(key1, 10);
				key2 = BitFields.setLevel(key2, 2);
				key2 = BitFields.setCount(key2, 12);
				key3 = BitFields.setLevel(key3, 2);
				key3 = BitFields.setCount(key3, 11);
				key4 = BitFields.setLevel(key4, 2);
				key4 = BitFields.setCount(key4, 8);
				break;
			}

			hand.cards[0] = key0;
			hand.cards[1] = key1;
			hand.cards[2] = key2;
			hand.cards[3] = key3;
			hand.cards[4] = key4;
			flag = true;
		} 
		if (!flag)
			flag = super.applyCommand(command, argument);
		return flag;
	}
	
	public final void applyValue(int amount) {
		int before = getRawValue();
		// The difference is taken as before minus after, so a rise in the raw value reduces both
		// score and roundNet.
		super.applyValue(amount);
		amount = before - getRawValue();
		ScoreTracker.addScore(amount, context.stats);
		roundNet += amount;
	}

	public final void restart() {
		// Input 0 matches none of the special inputs, so this only advances from the current step.
		onStep(0);
	}

	public final void reset() {
		int i = 0;
		// Swaps happen in place without refilling, so each reset permutes the order the previous
		// round left.
		short[] deck = this.deck;
		// Only the first 15 positions are shuffled, each from the whole deck; 15 cards are enough
		// for a 5-card deal plus 5 replacements and 5 more on the extra draw (pendingState 5).
		for (; i < 15; i++) {
			int j = RandomUtil.nextShort((short)i, (short)51);
			short tmp = deck[i];
			deck[i] = deck[j];
			deck[j] = tmp;
		}

		deckPos = 0;
		// Rating, odds, jackpot and step are cleared before dealing so a new round starts from
		// step 1.
		hand.level = 10;
		this.hand.oddsTenths = 0;
		hand.jackpot = 0;
		step = 1;
		beginState();
		dealHand(this);
		super.reset();
	}

	public final void handleInput(NodeVisitor visitor) {
		visitor.visit(this);
	}

	public static boolean isHeld(int slot, PokerGame game) {
		boolean flag = true;
		if ((game.hand.cards[slot] & 0x200) == 0)
			flag = false;
		return flag;
	}
	
	/**
	 * Copies deck positions 0 to 4 into the hand; replacements then draw from index 5 on.
	 */
	private static void dealHand(PokerGame game) {
		int i = 0;
		for (; i < 5; i++)
			game.hand.cards[i] = game.deck[i];

		game.deckPos = 5;
	}

	/**
	 * Step 17 makes the next onStep wrap to step 1 and deal again from deck positions 0 to 4.
	 */
	public final void onResume() {
		step = 17;
		beginState();
	}

	public final void onStep(int input) {
		// While the base state machine reports the call handled, the step does not move.
		boolean flag = TimedState.runStateMachine(this);
		if (!flag) {
			int next = step;
			// Input 65 jumps to step 0 and inputs 73 and 64 to step 2; otherwise the step goes up
			// by one, except that 15 with pendingState 5 returns to 8 for another draw and 17
			// wraps to 1.
			if (65 == input)
				next = 0;
			else
			if (73 == input ||
				64 == input)
				next = 2;
			else
			if (next == 15 && pendingState == 5) {
				next = 8;
				pendingState = -1;
			} else
			if (next == 17)
				next = 1;
			else
				next++;
			Level dealt = hand;
			if (next == 1)
			{
				dealHand(this);
			}
			else
			if (next >= 3
					&& next <= 7) {
				short[] cards = dealt.cards;
				int i = next - 3;
				
				short card = cards[i];
				// Mode 3 is written into slot next - 3, so steps 3 to 7 reach slots 0 to 4 in
				// order.
				card = BitFields.setMode(card, 3);
				dealt.cards[i] = card;
			} else
			if (next == 10) {
				// Every replacement advances deckPos; with the extra draw ten draws can reach
				// index 14, the last shuffled position.
				for (int k = 0; k < 5; k++)
					if (!isHeld(k, this))
						hand.cards[k] = this.deck[deckPos++];
				
			} else
			if (next >= 11
					&& next <= 15) {
				short[] cards = dealt.cards;
				int i = next - 11;
				
				short card = cards[i];
				card = BitFields.setMode(card, 3);
				dealt.cards[i] = card;
			}
			step = next;
			beginState();
			// Step 16 clears flag B on all five cards, rates and credits the hand, then begins
			// state 6.
			if (next == 16) {
				for (int l = 4; l >= 0; l--) {
					short card = dealt.cards[l];
					card = BitFields.setFlagB(card, false);
					dealt.cards[l] = card;
				}

				onReset();
				state = 6;
				beginState();
			}
		}
	}
}
