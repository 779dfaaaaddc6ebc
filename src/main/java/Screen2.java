/**
 * Empty hooks meant for subclasses to override.
 */
public class Screen2 extends DelegatingWidget {
	public void onCreate() {
	}

	public void onTick() {
	}

	public void onExit() {
	}
}
