public final class ListPanel extends BaseComponent {
    final public void onUpdate() {
        // The model is rebuilt on every update.
        model = new SceneConfig(this, IntText.defaultText);
    }

    public ListPanel(GameScreen metaInf, TimedState app, NullTermString c) {
        // 7 is the component kind passed to the base class.
        super(metaInf, app, 7, c);
    }
}
