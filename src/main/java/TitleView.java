public final class TitleView extends BaseComponent {
    final public void onUpdate() {
        // The task is rebuilt on every update.
        activeTask = new FixedValues(this, context.panel);
    }

    public TitleView(GameScreen screen, TimedState state, NullTermString text) {
        // 6 is the component kind passed to the base class.
        super(screen, state, 6, text);
    }
}
