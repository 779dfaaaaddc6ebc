/**
 * Holds one ChannelState, created when the holder is constructed.
 */
public final class StateHolder {
    public ChannelState state;

    public StateHolder() {
        state = new ChannelState();
    }
}
