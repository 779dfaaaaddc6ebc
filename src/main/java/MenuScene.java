/**
 * A scene whose update starts a LayoutNode task on the context panel and whose hide enables and
 * shows the first button again.
 */
public final class MenuScene extends ScreenBase {
	public MenuScene(GameScreen screen, TimedState state, int index) {
		super(screen, state, index);
	}

	public final void onUpdate() {
		activeTask = new LayoutNode(this, context.panel);
	}

	public final void onHide() {
		super.onHide();
		final ButtonSlot slot = context.buttons[0];

		ToggleControl.setEnabled(true, slot.control);
		Widget.setVisible(true, slot.control);
	}

	public final boolean onTouch(int event) {
		boolean flag = false;
		// Only in stage 3 do the listed events finish the scene with that event; all others go to
		// super.
		if(activeTask.stage == 3) {
			if(event == 65
				|| (event >= 13 && event <= 19)
				|| event == 45 || event == 46
				|| event >= 31 && event <= 33
				|| event == 56
					) {
				finish(event, this);
				flag = true;
			}
		}
		return flag || super.onTouch(event);
	}
}
