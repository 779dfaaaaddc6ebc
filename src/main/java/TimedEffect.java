/**
 * Runs a meter animation over a 5000 countdown. bindRenderer writes the values 0 and 96 minus the
 * meter's height into the first path of bundle group 4, with 3750 and 5000, and wraps the group in
 * a binding. updateManager queues manager on the engine's event queue. onEvent counts remaining
 * down by each delta and, at zero or below, removes manager and calls isInputHeld(-70).
 */
public final class TimedEffect extends ActorBase 
{
	
	public TimedEffect(int stateId, int sceneId)
	{
		super();
		remaining = 5000;
		this.stateId = stateId;
		this.sceneId = sceneId;
		flags = 1;
	}

	public final void bindRenderer() 
	{
		super.bindRenderer();
		Group group = (Group)Bundle.getObject(4, scene);
		meter = (TextBlock)Bundle.getObject(5, scene);
		PathInterpolator path = (PathInterpolator)group.children.elementAt(0);
		short[] coefficients = path.coefficients;
		int maxHeight = 96 - meter.height;
		int values[] = new int[]{ 0, maxHeight };
		SampleBuffer.writeSamples(1, (short)3750, values, coefficients);
		SampleBuffer.writeSamples(2, (short)5000, values, coefficients);
		meterScroll = new ScrollBinding(group, 5000);
	}

	public final void updateManager() 
	{
		super.updateManager();
		hrcc.instance.engine.eventQueue.add(manager);
		if (meter.height > 96)
			ScrollBinding.resetOffset(-1, meterScroll);
	}

	public final void onEvent(int senderId, int deltaTime) 
	{
		super.onEvent(senderId, deltaTime);
		remaining -= deltaTime;
		if (remaining <= 0)
		{
			hrcc.instance.engine.eventQueue.remove(manager);
			isInputHeld(-70);
		}
	}

	public final void releaseResources() 
	{
		hrcc.instance.engine.eventQueue.remove(manager);
		meter = null;
		if (meterScroll != null)
		{
			ScrollBinding.clearBinding(meterScroll);
			meterScroll = null;
		}
		super.releaseResources();
	}
	
	public int remaining;
	public ScrollBinding meterScroll;
	public TextBlock meter;

}
