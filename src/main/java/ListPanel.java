public final class ListPanel extends BaseComponent {
    final public void onUpdate() {
        // The task is rebuilt on every update.
        activeTask = new SceneConfig(this, context.panel);
    }

    public ListPanel(GameScreen screen, TimedState state, NullTermString text) {
        // 7 is the component kind passed to the base class.
        super(screen, state, 7, text);
    }
}
