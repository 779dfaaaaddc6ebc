/**
 * Watches for stalls on its own thread: every 100 ms it compares the clock with the last check.
 * When the gap exceeds interval, it records the stall start in the host's suspendTime if unset,
 * suspends the host and calls onTimeout. The loop ends when the host is stopped or the thread is
 * interrupted.
 */
public final class Ticker implements Runnable {

	public Ticker()
	{
	}

	public Ticker(hrcc host)
	{
		super();
		target = host;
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
				int now = (int)System.currentTimeMillis();
				// a gap longer than the interval means the application was stalled
				if (now - lastTick > getInterval())
				{
					hrcc host = target;
					int stallStart = lastTick;
					if (host.suspendTime == -1)
						host.suspendTime = stallStart;
					hrcc.suspend(target);
					target.onTimeout();
				}
				lastTick = now;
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
