/**
 * Fixed state numbers matching the slot phases used by SceneController.
 */
public final class FixedValues extends BaseGameScreen {
	/**
	 * Slot 0 is idle/unloaded.
	 */
	public final int idleState() {
		return 0;
	}

	public final int loadingState() {
		return 1;
	}

	public FixedValues(EventHandler rationale, ChildContainer container) {
		super(2097216, rationale, container);
	}

	public final int readyState() {
		return 2;
	}

	/**
	 * Slots 5 and 6 are the leave and close phases.
	 */
	public final int leavingState() {
		return 5;
	}

	public final int closingState() {
		return 6;
	}

	public final int enteringState() {
		return 3;
	}

	public final int activeState() {
		return 4;
	}

	public final int shortDelay() {
		return 500;
	}

	public final int longDelay() {
		return 2000;
	}

	public final boolean isFixed() {
		return true;
	}
}
