/**
 * Button entity: selecting button 1 has the context's save codec read state 2, and attaching
 * channels also plays sound 0 on the context selector.
 */
public final class ActionButton extends HealthEntity {
    public final void onSelect(int button) {
        if (button == 1) {
            GameContext2 context = ((StoreScreen) hrcc.instance.engine).context;
            SaveDataCodec.readState(2, context.saveCodec);
        }
    }

    public ActionButton(int stateId, int sceneId, int timeout) {
        super(stateId, sceneId, timeout);
    }

    public final void attachChannels() {
        super.attachChannels();
        InputController.playSound(0, false, ((StoreScreen) hrcc.instance.engine).context.selector);
    }
}
