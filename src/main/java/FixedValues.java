/**
 * Screen configuration given only by constant ids and timings.
 */
public final class FixedValues extends BaseGameScreen {
	/**
	 * Layout 0 is the main view.
	 */
	public final int getLayoutId() {
		return 0;
	}

	public final int getSecondaryLayoutId() {
		return 1;
	}

	public FixedValues(EventHandler handler, ChildContainer container) {
		super(2097216, handler, container);
	}

	public final int getBoardId() {
		return 2;
	}

	/**
	 * Group 5 drives the panel; interpolator 6 is bound on initialize.
	 */
	public final int getPanelId() {
		return 5;
	}

	public final int getFirstActionId() {
		return 6;
	}

	public final int getEnterEffectId() {
		return 3;
	}

	public final int getExitEffectId() {
		return 4;
	}

	public final int getEnterTiming() {
		return 500;
	}

	public final int getPanelDuration() {
		return 2000;
	}

	public final boolean isReusable() {
		return true;
	}
}
