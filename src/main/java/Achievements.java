/**
 * Tracks eleven achievement slots as Counter objects and updates them as a visitor over four kinds
 * of game state. Every visit first replaces each slot at value 1 with a new Counter(2), then tests
 * the condition belonging to that state, then runs unlockFromStats for the checks shared by all of
 * them. Unlocks go through Counter.defaultIfZero, and value 0 reads as locked. Some checks read
 * shared engine context: the stats collector's streak and interval buffer 15 of the context slots.
 */
public final class Achievements extends NodeVisitor //a class to handle achievement status
{
	/**
	 * Eleven counters, one per achievement: value 0 counts as locked in isUnlocked, 1 is what
	 * firstNewlyUnlocked and promoteUnlocked look for, and markCompleted stores 2.
	 */
	public Counter[] slots = null;
	
	public Achievements()	
	{
	    Counter[] created = new Counter[11];
	    for(int index = 0; index < 11; index++)
	    {
	        created[index] = new Counter();
	    }
	    slots = created;
	}	

	public final void visit(BattleSceneState scene)
	{
        // Runs before this visit's checks, so slots still at 1 from an earlier visit become
        // Counter(2) first.
        promoteUnlocked(this);
        StatsCollector store = ((StoreScreen)hrcc.instance.engine).context.statsCollector;
        int threshold = 5;
        // A streak of 5 unlocks slot 2, a streak of 4 does not.
        if(store.streak >= threshold)
        {
            slots[2] = Counter.defaultIfZero(slots[2]);
        }
        unlockFromStats(scene, this);
	}
	public final void visit(RouteState route)
	{
		promoteUnlocked(this);
        // Slot 4 needs a single win reached with exactly one bet.
        if(route.singleWin && route.betCount == 1)
        {
            slots[4] = Counter.defaultIfZero(slots[4]);
        }
        unlockFromStats(route, this);
	}
	public final void visit(ReelGame game)
	{
		promoteUnlocked(this);
		int maxValue = 0;
		int state = game.state;
        // The maximum is read only in states 5 and 6; in any other state maxValue stays 0 and the
        // test reduces to roundWin being at least 0.
        if(state >= 5 && state < 7)
        {
            maxValue = game.getMaxValue();
        }
        int multiplier = 100;			
        // With a maximum of 20, a round win of 2000 unlocks slot 5 and 1999 does not.
        if(multiplier * maxValue <= game.roundWin)
        {
            slots[5] = Counter.defaultIfZero(slots[5]);
        }
        unlockFromStats(game, this);
	}
	public final void visit(PokerGame game)
	{
		promoteUnlocked(this);
        Level hand = game.hand;
        // Only a hand of level 5 unlocks slot 3.
        if(hand.level == 5)
        {
            slots[3] = Counter.defaultIfZero(slots[3]);
        }
        unlockFromStats(game, this);
	}
    public static int countUnlocked(Achievements achievements)
    {
        int count = 0;
        // Counts every slot with a nonzero value, so newly unlocked and completed slots both
        // count; the direction of the loop does not change the result.
        for(int index = 10; index >= 0; index--)
        {
            if(isUnlocked(index, achievements))
            {
                count++;
            }
        }
        return count;
    }
    
    // index of the first newly unlocked slot (value 1), or 11 if there is none
    public static int firstNewlyUnlocked(Achievements achievements)
    {
        int index;
        for(index = 0; index < 11; index++)
        {
            if(1 == achievements.slots[index].value)
            {
                break;
            }
        }
        return index;
    }
    private static void promoteUnlocked(Achievements achievements)
    {
        // Every slot whose value is exactly 1 is replaced; slots at 0 or 2 are left as they are.
        for(int index = 10; index >= 0; index--)
        {
            if(1 == achievements.slots[index].value)
            {
                markCompleted(index, achievements);
            }
        }
    }
    
    public static boolean isUnlocked(int index, Achievements achievements)
    {
        return achievements.slots[index].value != 0;
    }
    
    public static void markCompleted(int index, Achievements achievements)
    {
        // Replaces the Counter object in the array instead of changing the old one.
        achievements.slots[index] = new Counter(2);
    }
    
    private static void unlockFromStats(TimedState state, Achievements achievements)
    {
        int score = GameSession.getScore(state.context);
        int rawValue = state.getRawValue();
        int elapsed = state.roundWin;
        // The score thresholds below test the session score plus this round's win, so a score of
        // 200000 plus a win of 60000 gives 260000 and reaches slots 7 and 8 but not 9.
        int total = score + elapsed;
        
        IntervalBuffer buffer = ((StoreScreen)hrcc.instance.engine).context.slots.slots[15];
        // When buffer 15 is ready, its mode is used as the slot index, so the mode must lie in 0
        // to 10; it is reset to 0 afterwards.
        if(buffer.isReady())
        {
            achievements.slots[buffer.mode] = Counter.defaultIfZero(achievements.slots[buffer.mode]);
            buffer.setMode(0);
        }
        
		if(50000 <= total)
        {
            achievements.slots[7] = Counter.defaultIfZero(achievements.slots[7]);
        }
		if(250000 <= total)
        {
            achievements.slots[8] = Counter.defaultIfZero(achievements.slots[8]);
        }
		if(1000000 <= total)
        {
            achievements.slots[9] = Counter.defaultIfZero(achievements.slots[9]);
        }
		if(100000 <= rawValue)
        {
            achievements.slots[6] = Counter.defaultIfZero(achievements.slots[6]);
        }
        // Slot 0 needs a round win of at least twice the raw value, e.g. a raw value of 500 needs
        // a win of 1000.
        if(2 * rawValue <= elapsed)
        {
            achievements.slots[0] = Counter.defaultIfZero(achievements.slots[0]);
        }		
        // Slot 1 needs a pending state and a won round.
        if(state.pendingState != -1 && state.hasWon())		
        {         
            achievements.slots[1] = Counter.defaultIfZero(achievements.slots[1]);
        }
        // the last slot is granted once all the others are unlocked
        boolean allUnlocked = true;
        // Only slots 0 to 9 are checked, so slot 10 is not a condition for itself.
        for(int index = 0; index < 10; index++)
        {
            allUnlocked &= isUnlocked(index, achievements);
        }
        
        if(allUnlocked)
        {
            achievements.slots[10] = Counter.defaultIfZero(achievements.slots[10]);
        }
    }
}
