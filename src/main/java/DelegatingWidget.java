/**
 * Widget that passes updates and events straight to its target handler, so target must be set
 * before update or handleEvent runs.
 */
public class DelegatingWidget extends ChildContainer {
    public EventHandler target;

    public void forwardUpdate(int time, int delta) {
        target.onEvent(time, delta);
    }

    public void update(int time, int delta) {
        forwardUpdate(time, delta);
    }

    public boolean handleEvent(Widget self, int code, int value) {
        return target.handleEvent(self, code, value);
    }
}
