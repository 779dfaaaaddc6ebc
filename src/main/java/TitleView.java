public final class TitleView extends BaseComponent {
    final public void onUpdate() {
        // The task is rebuilt on every update.
        activeTask = new FixedValues(this, context.panel);
    }

    public TitleView(GameScreen metaInf, TimedState app, NullTermString c) {
        // 6 is the component kind passed to the base class.
        super(metaInf, app, 6, c);
    }
}
