public final class Level
{

	public Level()
	{
		values = new short[5];
		level = 10;
		flag = 0;
		level = 10;
		interval = 0;
		flag = 0;
	}
	
	public static boolean addToSlot(int value, byte[] deltas, int slotIndex, Level level)
	{
		int index = 14;
		// The last matching index wins; 14 means no match.
		for (byte i = 0; i < 13; i++)
			if (deltas[i] + slotIndex == value)
				index = i;
		if (index != 14)
		{
			deltas[index] += slotIndex;
			return true;
		} else
			return false;
	}
	
	public static boolean hasFiveMatch(byte[] cells, int slotIndex, Level level)
	{
		byte bestStart = 0;
		// Checks every run of five among cells 0..12 and keeps the largest count.
		for (byte start = 0; start <= 8; start++)
		{
			byte count = 0;
			for (int r = 4; r >= 0; r--)
				if (cells[start + r] == 1)
					count++;
			if (count > bestStart)
				bestStart = count;
		}
		// Cell 12 plus cells 0..3 forms an extra line of up to five.
		if (cells[12] == 1)
		{
			byte diag = 1;
			for (byte d = 0; d <= 3; d++)
				if (cells[d] == 1)
					diag++;
			if (diag > bestStart)
				bestStart = diag;
		}
		// True only when the count plus slotIndex is exactly 5, not above.
		if ((bestStart + slotIndex) == 5)
			return true;
		return false;
	}
	
	public static boolean isFiveSet(byte[] resultCells, byte[] cells, int slotIndex, Level level)
	{
		if (!checkPair(resultCells, cells, slotIndex, level))
			return false;
		byte count = 0;
		for (byte c = 8; c <= 12; c++)
			if (resultCells[c] == 1)
				count++;
		if ((count + slotIndex) == 5)
			return true;
		return false;
	}
	
	public static void setLevel(int level, boolean enabled, Level lobj)
	{
		lobj.level = level;
		if (level == 0)
			lobj.interval = 15;
		else
		if (level == 1)
			lobj.interval = 20;
		else
		if (level == 2)
			lobj.interval = 30;
		else
		if (level == 3)
			lobj.interval = 40;
		else
		if (level == 4)
			lobj.interval = 40;
		else
		if (level == 5)
			lobj.interval = 90;
		else
		if (level == 6)
			lobj.interval = 150;
		else
		if (level == 7)
			lobj.interval = 250;
		else
		if (level == 8)
			lobj.interval = 2000;
		else
			lobj.interval = 2500;
		// flag is only ever set to 1 here, never cleared.
		if (enabled && (level == 9 || level == 8))
			lobj.flag = 1;
	}
	
	public static boolean hasFourMatch(byte[] matches, int slotIndex, Level levelData)
	{
		byte k = 0;
		// Checks the first four entries only.
		while (k < 4)
			if ((matches[k++] + slotIndex) == 5)
				return true;
		return false;
	}
	
	public static boolean checkPair(byte[] cells, byte[] matches, int slotIndex, Level level)
	{
		if (hasFiveMatch(cells, slotIndex, level) && hasFourMatch(matches, slotIndex, level))
			return true;
		return false;
	}
	
	public int interval;
	public int level;
	public short[] values = null;
	public int flag;
}
