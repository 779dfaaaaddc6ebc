/**
 * Default handler that ignores events; subclasses override what they need.
 */
public class EventHandler {
    public boolean handleEvent(Widget dynamicModel, int i, int i2) {
        return false;
    }

    public void onEvent(int i, int i2) {
    }
}
