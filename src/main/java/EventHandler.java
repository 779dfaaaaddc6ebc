/**
 * handleEvent always returns false, consuming nothing; onEvent does nothing.
 */
public class EventHandler {
    public boolean handleEvent(Widget source, int code, int value) {
        return false;
    }

    public void onEvent(int time, int delta) {
    }
}
