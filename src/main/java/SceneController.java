/**
 * Switches between SceneNode states one step per onEvent tick while its ticker is in the engine
 * event queue. queuedState is the scene being loaded, activeState the one being unloaded,
 * previousState the one fully entered, and pendingState a request made while busy. A loading scene
 * moves through loadPhase 0 to 5, and an unloading one goes from 5 through 6 and 2 back to 0; the
 * new scene starts loading only after the old one has been unloaded.
 */
public final class SceneController extends EventHandler {

	/**
	 * While true, requestState ignores every request.
	 */
	public boolean locked;
	public SceneNode queuedState;
	public SceneNode activeState;
	public SceneNode pendingState;
	public SceneNode previousState;
	public SlotPool resources;
	public DelegatingWidget ticker = new DelegatingWidget();

	public SceneController() {
		this.resources = new SlotPool();
		ticker.target = this;
	}

	private static boolean hasWork(SceneController controller) {
		return controller.previousState == null &&
			   (controller.queuedState != null || controller.activeState != null);
	}

	public static void requestState(SceneNode state, SceneController controller) {
		if(!controller.locked) {
			if(!hasWork(controller)) {
				switchState(state, controller.previousState, controller);
			}
			else {
				// When busy, the request is kept as pending, replacing any earlier one, and is
				// taken up after the current unload or load.
				if(controller.pendingState != null) {
					controller.pendingState = state;
				}
				else {
					controller.pendingState = state;
				}
			}
		}
	}

	/**
	 * The prior state becomes activeState so that onEvent unloads it while the new one loads. The
	 * ticker is queued so that onEvent keeps running.
	 */
	private static void switchState(SceneNode state, SceneNode priorState, SceneController controller) {
		((StoreScreen) hrcc.instance.engine).redraw();

		controller.queuedState = state;
		controller.activeState = priorState;
		controller.previousState = null;
		hrcc.instance.engine.eventQueue.add(controller.ticker);

		if(priorState != null) priorState.onSelect(1);
	}

	public final void onEvent(int tick, int budget) {
		final StoreScreen display = (StoreScreen) hrcc.instance.engine;
		final SelectionHandler selection = ((StoreScreen) hrcc.instance.engine).context.selection;

		if(activeState != null) {
			final SceneNode active = activeState;
			if(activeState.loadPhase == 5) {
				activeState.onLeave();
				activeState.loadPhase = 6;
			}
			// From phase 6, a pass-through state shows the selection entry and hides buttons 1 and
			// 0; the unload then waits on a later tick for acceptsInput(1).
			if(activeState.loadPhase == 6 && activeState.isPassThrough()) {
				SelectionHandler.showEntry(true, selection);
				activeState.loadPhase = 2;
				SceneNode state = active;
				for(int i = 1; i >= 0; i--) {
					final ButtonSlot button = state.buttons[i];
					ToggleControl.setEnabled(false, button.control);
					Widget.setVisible(false, button.control);
				}
			}
			else if(activeState.loadPhase == 2 && activeState.acceptsInput(1)) {
				// Unload
				if(activeState.manager != null) {
					Widget.attachTo(null, activeState.manager);
				}
				activeState.releaseResources();
				activeState.loadPhase = 0;
				activeState.manager = null;
				activeState = null;
			}
			// Once the old state is gone, a pending request becomes the next one to load.
			if(activeState == null && pendingState != null) {
				queuedState = pendingState;
				pendingState = null;
			}
		}

		if(queuedState != null && activeState == null) {
			final SceneNode queued = queuedState;

			if(queued.loadPhase == 0) {
				final SpriteCache cache = display.context.sprites;
				final boolean previous = cache.ready;
				// The cache is marked ready while loading and is set back to its earlier value at
				// the end.
				cache.ready = true;
				{
					final int mode = Platform.getMode();

					int modeChanged = 0;
					// A platform mode change since the last load releases the pool and its eight
					// secondary slots.
					if(resources.loadedMode != mode) {
						modeChanged = 1;
						resources.loadedMode = mode;
					}

					if(modeChanged > 0) {
						final SlotPool pool = resources;
						SlotPool.release(pool);
						SlotPool.releaseAll(pool.secondary, 8, pool);
					}
				}

				final SpriteSlot[] transitions = resources.secondary;
				if(transitions[0] == null) {
					transitions[0] = SpriteCache.getSprite(-2143190945);
					transitions[1] = SpriteCache.getSprite(3211362);
				}

				if(!SceneNode.hasFlag(4, queued)) {
					final SpriteSlot[] cached = resources.primary;
					if(cached[0] == null) {
						cached[0] = SpriteCache.getSprite(131076);
						cached[1] = SpriteCache.getSprite(-2143027104);
						cached[2] = SpriteCache.getSprite(32769);

						display.context.selector.defaultBank = cached[3] = SpriteCache.getSprite(294921);
					}
				}
				else SlotPool.release(resources);

				queued.onSelect(0);

				{
					final ModeSwitch modes = display.context.modeSwitch;

					// Flag 4 takes priority over flag 1, and neither flag gives mode 2.
					if(SceneNode.hasFlag(4, queued)) {
						ModeSwitch.setMode(1, modes);
					}
					else if(SceneNode.hasFlag(1, queued)) {
						ModeSwitch.setMode(3, modes);
					}
					else {
						ModeSwitch.setMode(2, modes);
					}
				}

				queued.loadScene();

				queued.loadPhase = 1;

				cache.ready = previous;
			}

			// Phases 1 to 3 can all be reached in one tick; because of the else-if chain, the work
			// of phases 3 and 4 waits for later ticks.
			if(queued.loadPhase == 1 && queued.isSceneReady()) {
				queued.loadPhase = 2;
			}

			if(queued.loadPhase == 2 && queued.acceptsInput(0)) {
				queued.loadPhase = 3;
			}
			else if(queued.loadPhase == 3) {
				if(queued.manager == null) {
					queued.createManager();
					DelegatingWidget manager = queued.manager;
					manager.target = queued;
					Widget.setBounds(display.posX, display.posY, display.width, display.height, manager);
					queued.bindRenderer();
				}
				if(queued.manager != null) {
					Widget.attachTo((StoreScreen) hrcc.instance.engine, queued.manager);
				}

				queued.attachChannels();

				SelectionHandler.showEntry(false, selection);
				queued.loadPhase = 4;
				queued.onEnter();
			}
			else if(queued.loadPhase == 4 && queued.isBlocking()) {
				// Reset timer
				display.elapsedTicks = 0;

				// Becoming previousState makes hasWork false, so the ticker leaves the queue at
				// the end of this tick unless a pending switch follows.
				previousState = queued;
				queuedState = null;
				queued.loadPhase = 5;

				// A request that arrived during loading switches at once, with this scene as the
				// one to unload.
				if(pendingState != null) {
					switchState(pendingState, queued, this);
					pendingState = null;
				}
				else {
					queued.updateManager();
				}
			}
		}

		// The ticker leaves the queue when there is no work, and switchState adds it back.
		if(!hasWork(this)) {
			hrcc.instance.engine.eventQueue.remove(ticker);
		}
	}
}
