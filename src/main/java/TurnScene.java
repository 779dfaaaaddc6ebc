public final class TurnScene extends ScreenBase {
	public int index2;

	public final void onUpdate() {
		activeTask = new ProgressScene(this, context.panel, layout);
	}

	public TurnScene(GameScreen ctlr, TimedState context, int index) {
		super(ctlr, context, index);
		index2 = ReelGame.getLineCount((ReelGame) context);
	}

	public final int getPrevScreenId() {
		return 31;
	}

	/**
	 * Only in stage 3: event 5 finishes with 48, event 6 stores the reel total and finishes with
	 * 47.
	 */
	public final boolean handleInput(int event) {
		boolean flag = false;
		if(activeTask.stage == 3) {
			if(event == 5) {
				finish(48, this);
			}
			if(event == 6) {
				ReelGame.setLineCount(index2, (ReelGame) layout);
				finish(47, this);
			}
			flag = true;
		}
		return flag || super.handleInput(event);
	}

	public final void onHide() {
		super.onHide();
		final ButtonSlot slot = context.buttons[0];

		ToggleControl.setEnabled(true, slot.control);
		Widget.setVisible(true, slot.control);
	}

	public final void resetPhase() {
		super.resetPhase();
	}

	public final boolean handleEvent(Widget reason, int type, int selfkeytarget) {
		// Keys 3 and 4 lower or raise the reel count. Frame 2 on the icon makes the key fall
		// through. A press shows frame 1 and a release shows frame 0.
		if(type == -121 || type == -120 || type == -119) {
			// Increment or decrement select icon
			if(selfkeytarget == 3 || selfkeytarget == 4) {
				ProgressScene chooser = (ProgressScene) activeTask;
				final boolean invert = selfkeytarget == 4;

				final SpriteLayer target = invert ? chooser.slotB : chooser.slotA;

				if(target.frameIndex == 2) {
					return super.handleEvent(reason, type, selfkeytarget);
				}
				if(type == -120) {
					SpriteLayer.setFrame(1, target);
				}
				else if(type == -121) {
					SpriteLayer.setFrame(0, target);
				}
				else if(type == -119) {
					TurnScene scrn = (TurnScene) chooser.target;

					ReelGame.setLineCount(ReelGame.getLineCount((ReelGame) scrn.layout) + (invert ? 1 : -1), (ReelGame) scrn.layout);
					InputController.playKeySound(22, false, ((StoreScreen) hrcc.instance.engine).menu.selector);

					ProgressScene.updateLayout((ProgressScene) scrn.activeTask);
				}
			}
		}
		return super.handleEvent(reason, type, selfkeytarget);
	}
}
