/**
 * Holds 156 card keys, three copies of every suit and rank pair built by fillDeck, and shuffles
 * them on construction. shuffle stores the clock value in hrcc.instance.seed and swaps each of the
 * first 155 positions with one RandomUtil.nextShort picks for bounds j and 155.
 */
public final class Deck {
	public short[] cards = null;
	public int remaining;

	public Deck() {
		remaining = 156;
		cards = new short[156];
		fillDeck(this);
		shuffle(this);
	}

	public static void shuffle(Deck deck) {
		int i = (int) System.currentTimeMillis();
		hrcc.instance.seed = i;
		for (int j = 0; j < 155; ++j) {
			i = RandomUtil.nextShort((short) j, (short) 155);
			short card = deck.cards[j];
			deck.cards[j] = deck.cards[i];
			deck.cards[i] = card;
		}

		deck.remaining = 156;
	}

	public static void fillDeck(Deck deck) {
		short[] cards = deck.cards;
		int k = 0;
		for (int i = 0; i < 3; i++)
			for (int l = 0; l < 13; l++)
				for (int j = 0; j < 4; j++) {
					short key = 0;
					key = BitFields.setLevel(key, j);
					key = BitFields.setCount(key, l);
					key = BitFields.setMode(key, 0);
					cards[k++] = key;
				}
	}
}
