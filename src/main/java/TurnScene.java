/**
 * A scene that records the reel line count when it opens and lets keys 3 and 4 lower or raise that
 * count through a ProgressScene task. It restores the recorded count before finishing on event 6.
 */
public final class TurnScene extends ScreenBase {
	public int savedReelCount;

	public final void onUpdate() {
		activeTask = new ProgressScene(this, context.panel, layout);
	}

	public TurnScene(GameScreen screen, TimedState state, int index) {
		super(screen, state, index);
		savedReelCount = ReelGame.getLineCount((ReelGame) state);
	}

	public final int getPrevScreenId() {
		return 31;
	}

	/**
	 * Only in stage 3: event 5 finishes with 48, event 6 puts back the reel count saved on opening
	 * and finishes with 47.
	 */
	public final boolean handleInput(int event) {
		boolean flag = false;
		if(activeTask.stage == 3) {
			if(event == 5) {
				finish(48, this);
			}
			if(event == 6) {
				ReelGame.setLineCount(savedReelCount, (ReelGame) layout);
				finish(47, this);
			}
			// Any event in stage 3 counts as handled, so super never sees it in that stage.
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

	public final boolean handleEvent(Widget source, int event, int key) {
		// These are the codes GameEngine.handleKeyAction dispatches for a press, a release, and a
		// press that left the screen unchanged.
		if(event == -121 || event == -120 || event == -119) {
			// Increment or decrement select icon
			if(key == 3 || key == 4) {
				ProgressScene chooser = (ProgressScene) activeTask;
				final boolean raise = key == 4;

				final SpriteLayer target = raise ? chooser.increaseIcon : chooser.decreaseIcon;

				// An icon on frame 2 ignores the key and passes the event straight on.
				if(target.frameIndex == 2) {
					return super.handleEvent(source, event, key);
				}
				if(event == -120) {
					SpriteLayer.setFrame(1, target);
				}
				else if(event == -121) {
					SpriteLayer.setFrame(0, target);
				}
				else if(event == -119) {
					TurnScene scene = (TurnScene) chooser.target;

					// Only the -119 event changes the count, by 1 up or down; it then plays sound
					// 22 and refreshes the task layout.
					ReelGame.setLineCount(ReelGame.getLineCount((ReelGame) scene.layout) + (raise ? 1 : -1), (ReelGame) scene.layout);
					InputController.playSound(22, false, ((StoreScreen) hrcc.instance.engine).context.selector);

					ProgressScene.updateLayout((ProgressScene) scene.activeTask);
				}
			}
		}
		return super.handleEvent(source, event, key);
	}
}
