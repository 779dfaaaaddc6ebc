/**
 * Animated layer, built with flag 0x20 set, that lays out its menu list with arguments 4 and 1
 * after attaching channels.
 */
public final class ResultLayer extends AnimatedObject
{
	public final void attachChannels()
	{
		super.attachChannels();
		ListLayout.layoutItems(menuList, 4, 1);
	}

	public ResultLayer(int stateId, int sceneId)
	{
		super(1);
		this.stateId = stateId;
		flagBits |= 0x20;
		this.sceneId = sceneId;
		animateList = true;
	}
}
