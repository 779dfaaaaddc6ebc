public final class Ticker implements Runnable {

	public Ticker()
	{
	}

	public Ticker(hrcc ch)
	{
		super();
		target = ch;
		return;
	}

	public static int getInterval()
	{
		synchronized (lock)
		{
			interval = interval;
		}
		return interval;
	}

	public final void run()
	{
		try
		{
			lastTick = (int)System.currentTimeMillis();
			while (!target.stopped)
			{
				int i = (int)System.currentTimeMillis();
				// a gap longer than the interval means the application was stalled
				if (i - lastTick > getInterval())
				{
					hrcc ch = target;
					int l = lastTick;
					// Keeps the first stall time; later stalls leave it unchanged until something
					// resets it to -1.
					if (ch.suspendTime == -1)
						ch.suspendTime = l;
					hrcc.suspend(target);
					target.onTimeout();
				}
				lastTick = i;
				// Checks roughly every 100 ms, so stalls near the 2000 ms default are detected.
				Thread.sleep(100L);
			}
		}
		catch (InterruptedException _ex) { }
	}

	public static Object lock = new Object();
	public static int interval = 2000;
	private int lastTick;
	private hrcc target;

}
