/**
 * A scene that finishes by itself (-70) once it has been shown for timeout ms.
 */
public class HealthEntity extends SceneNode {
    public int timeout;

    public HealthEntity(int stateId, int sceneId, int timeout) {
        this.stateId = stateId;
        this.sceneId = sceneId;
        this.timeout = timeout;
    }

    public void updateManager() {
        super.updateManager();
        // The manager stays queued until the timeout or a release takes it out.
        hrcc.instance.engine.eventQueue.add(manager);
    }

    /**
     * elapsedTicks counts from the moment the scene became steady.
     */
    public void onEvent(int time, int delta) {
        super.onEvent(time, delta);
        if (hrcc.instance.engine.elapsedTicks >= timeout) {
            // Taken out before finishing so that -70 is sent only once.
            hrcc.instance.engine.eventQueue.remove(manager);
            isInputHeld(-70);
        }
    }

    public void releaseResources() {
        // Also removed here, for a scene that is left before its timeout.
        hrcc.instance.engine.eventQueue.remove(manager);
        super.releaseResources();
    }
}
