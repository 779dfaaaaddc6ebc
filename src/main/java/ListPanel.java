public final class ListPanel extends BaseComponent {
    final public void onUpdate() {
        // The task is rebuilt on every update.
        activeTask = new SceneConfig(this, context.panel);
    }

    public ListPanel(GameScreen metaInf, TimedState app, NullTermString c) {
        // 7 is the component kind passed to the base class.
        super(metaInf, app, 7, c);
    }
}
