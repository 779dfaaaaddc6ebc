public final class TitleView extends BaseComponent {
    final public void onUpdate() {
        // The model is rebuilt on every update.
        model = new FixedValues(this, IntText.defaultText);
    }

    public TitleView(GameScreen metaInf, TimedState app, NullTermString c) {
        // 6 is the component kind passed to the base class.
        super(metaInf, app, 6, c);
    }
}
