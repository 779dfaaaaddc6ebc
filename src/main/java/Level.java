/**
 * Holds a hand's payout level, odds and jackpot flag, and tests a hand given as counts per rank
 * (13) and per suit (4) plus a number of wild cards. Each test asks whether the wilds complete a
 * pattern exactly; fillOfAKind also adds the wilds into the chosen rank's count, so later tests
 * see the changed array.
 */
public final class Level
{

	public Level()
	{
		cards = new short[5];
		level = 10;
		jackpot = 0;
		level = 10;
		oddsTenths = 0;
		jackpot = 0;
	}
	
	public static boolean fillOfAKind(int size, byte[] rankCounts, int wilds, Level hand)
	{
		// 14 marks no match; when several ranks match, the highest wins. Example: size 3, one wild
		// and ranks 2 and 11 each held twice picks rank 11 and raises its count to 3.
		int index = 14;
		for (byte i = 0; i < 13; i++)
			if (rankCounts[i] + wilds == size)
				index = i;
		if (index != 14)
		{
			rankCounts[index] += wilds;
			return true;
		} else
			return false;
	}
	
	public static boolean isStraight(byte[] rankCounts, int wilds, Level hand)
	{
		byte best = 0;
		// Checks every run of five among ranks 0..12 and keeps the largest count.
		for (byte start = 0; start <= 8; start++)
		{
			byte count = 0;
			for (int r = 4; r >= 0; r--)
				if (rankCounts[start + r] == 1)
					count++;
			if (count > best)
				best = count;
		}
		// Rank 12 plus ranks 0..3 forms an extra line of up to five.
		if (rankCounts[12] == 1)
		{
			byte wheel = 1;
			for (byte d = 0; d <= 3; d++)
				if (rankCounts[d] == 1)
					wheel++;
			if (wheel > best)
				best = wheel;
		}
		// True only when the count plus wilds is exactly 5, not above.
		if ((best + wilds) == 5)
			return true;
		return false;
	}
	
	public static boolean isRoyalFlush(byte[] rankCounts, byte[] suitCounts, int wilds, Level hand)
	{
		if (!isStraightFlush(rankCounts, suitCounts, wilds, hand))
			return false;
		byte count = 0;
		// Only ranks 8..12 are counted. Example: ranks 9..12 held once plus one wild gives 4 + 1 =
		// 5.
		for (byte c = 8; c <= 12; c++)
			if (rankCounts[c] == 1)
				count++;
		if ((count + wilds) == 5)
			return true;
		return false;
	}
	
	public static void setLevel(int level, boolean maxBet, Level hand)
	{
		hand.level = level;
		// Levels 3 and 4 share 40, and any level outside 0..8 gets 2500 like level 9.
		if (level == 0)
			hand.oddsTenths = 15;
		else
		if (level == 1)
			hand.oddsTenths = 20;
		else
		if (level == 2)
			hand.oddsTenths = 30;
		else
		if (level == 3)
			hand.oddsTenths = 40;
		else
		if (level == 4)
			hand.oddsTenths = 40;
		else
		if (level == 5)
			hand.oddsTenths = 90;
		else
		if (level == 6)
			hand.oddsTenths = 150;
		else
		if (level == 7)
			hand.oddsTenths = 250;
		else
		if (level == 8)
			hand.oddsTenths = 2000;
		else
			hand.oddsTenths = 2500;
		// jackpot is set to 1 only here; PokerGame.reset clears it.
		if (maxBet && (level == 9 || level == 8))
			hand.jackpot = 1;
	}
	
	public static boolean isFlush(byte[] suitCounts, int wilds, Level hand)
	{
		byte k = 0;
		while (k < 4)
			if ((suitCounts[k++] + wilds) == 5)
				return true;
		return false;
	}
	
	public static boolean isStraightFlush(byte[] rankCounts, byte[] suitCounts, int wilds, Level hand)
	{
		if (isStraight(rankCounts, wilds, hand) && isFlush(suitCounts, wilds, hand))
			return true;
		return false;
	}
	
	public int oddsTenths;
	public int level;
	public short[] cards = null;
	public int jackpot;
}
