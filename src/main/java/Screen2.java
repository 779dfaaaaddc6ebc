/**
 * Supplies empty open, update, close and dispose methods on a DelegatingWidget.
 */
public class Screen2 extends DelegatingWidget {
	public void open() {
	}

	public void update() {
	}

	public void close() {
	}

	public void dispose() {
	}
}
