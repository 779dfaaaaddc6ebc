public final class BasicUnit extends HealthEntity
{
    /**
     * Passes state id, scene id and timeout straight to the base scene.
     */
    public BasicUnit(int stateId, int sceneId, int timeout)
    {
        super(stateId, sceneId, timeout);
    }

    public final void attachChannels()
    {
        super.attachChannels();
    }
}
