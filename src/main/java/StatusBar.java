/**
 * Status bar component of type 5 that rebuilds its content view from the source layout on each
 * update.
 */
public final class StatusBar extends BaseComponent {
	public final void onUpdate() {
		content = new ContentView(this, source.layout);
	}
	
	public StatusBar(GameScreen screen, TimedState state, NullTermString title) {
		super(screen, state, 5, title);
	}
}
