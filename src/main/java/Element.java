/**
 * A node of the engine's update tree: Group ticks each child through update, and a Motion writes
 * its values into its target through applyState.
 */
public abstract class Element {
    /**
     * Does nothing by default; subclasses override what they need.
     */
    public void update(int time, int delta) {
    }

    public void applyState(int code, boolean write, Motion motion) {
    }
}
