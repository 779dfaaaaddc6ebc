/**
 * Status bar component of type 5 that rebuilds its content view from the screen's panel on each
 * update.
 */
public final class StatusBar extends BaseComponent {
	public final void onUpdate() {
		activeTask = new ConfigScreen(this, context.panel);
	}
	
	public StatusBar(GameScreen screen, TimedState state, NullTermString title) {
		super(screen, state, 5, title);
	}
}
