/**
 * Stores up to seven card codes in the order added and scores them: score sums from the last card
 * backwards, isBust and isBlackjack build on it, and addCard needs count below seven.
 */
public final class Hand 
{
	public Hand()
	{
		cards = new short[7];
	}
	
	public static boolean isBust(Hand hand)
	{
		return score(false, false, hand) > 21;
	}
	
	public static boolean isBlackjack(Hand hand)
	{
		return hand.count == 2 && score(true, false, hand) == 21;
	}
	
	public static void addCard(short card, Hand hand)
	{
		hand.cards[hand.count++] = card;
	}
	
	public static int score(boolean aceHigh, boolean faceUpOnly, Hand hand)
	{
		int total = 0;
		boolean hasAce = false;
		for (int i = hand.count - 1; i >= 0; i--)
		{
			// With faceUpOnly, counting stops at the first card from the top whose bits 6..7
			// are not both set.
			if (!faceUpOnly || ((hand.cards[i] & 0xc0) >> 6 == 3))
			{
				final byte face = (byte)((hand.cards[i] & 0x3c) >> 2);
				byte value;
				// Faces 0..8 count 2..10, 9..11 count 10 and face 12 counts 1, raised to 11 once
				// when the total is 11 or less.
				if (face < 9)
					value = (byte)(face + 2);
				else if (face < 12)
					value = 10;
				else 
					value = 1;
				total += value;
				hasAce |= (face == 12);
			}
			else break;
		}
		if (aceHigh && hasAce && total <= 11)
			total += 10;
		return total;
	}
	
	public boolean doubled;
	public byte count;					
	public short[] cards = null;

}
