public class DelegatingWidget extends ChildContainer {
    public EventHandler target;

    /**
     * Needs target to be set; a null target fails on the first forwarded event.
     */
    public void forwardCommand(int mode, int code) {
        target.onEvent(mode, code);
    }

    public void update(int time, int delta) {
        forwardCommand(time, delta);
    }

    public boolean handleEvent(Widget self, int code, int value) {
        return target.handleEvent(self, code, value);
    }
}
