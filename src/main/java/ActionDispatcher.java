/**
 * Turns numeric action ids into scene nodes and applies them to the scene stack held in
 * scenes.queue, asking the view to show the new top.
 */
public class ActionDispatcher {
	/**
	 * Receives requestState for each node that becomes current; its previousState is what case -64
	 * notifies.
	 */
	public SceneController view;
	/**
	 * Its queue holds the scene stack: show and the -65 and -69 cases append to it, refresh
	 * removes its last entry, and LoopDriver.currentState supplies the node to display.
	 */
	public LoopDriver scenes;

	/**
	 * Handles the ids that resolveAction's switch does not cover: -24, -28, -29, -25 and -23,
	 * where -23 recurses once to build the same BattleScene as -25; any other id yields null.
	 */
	public static SceneNode createAction(int actionId, ActionDispatcher dispatcher) {
		SceneNode result = null;
		if (actionId == -24) {
			result = new PanelSprite(26, 1146915, 13, 15, 0, 8, -61, 7);
		} else {
			if (actionId == -28 || actionId == -29) {
				byte col = -30;
				if (actionId == -29) {
					col = -31;
				}

				result = new PositionedSprite(29, 1179684, col, -61, 26, 27);
			} else {
				if (actionId != -25) {
					if (actionId == -23) {
						result = createAction(-25, dispatcher);
					}
				} else {
					result = new BattleScene(27, 2916441);
				}

			}
		}

		return result;
	}

	/**
	 * Drops the last queued scene, then shows whichever scene is current afterwards; if the stack
	 * ends up empty, the view is not told anything.
	 */
	public static void refresh(ActionDispatcher dispatcher) {
		LoopDriver driver = dispatcher.scenes;

		LinkedQueue.removeLast(driver.queue);
		SceneNode currentState = LoopDriver.currentState(driver);
		if (currentState != null) {
			SceneController.requestState(currentState, dispatcher.view);
		}

	}

	/**
	 * Builds a fresh node for an action id, or null when neither this switch nor createAction
	 * knows it; dispatch's default case treats that null as unhandled.
	 */
	public static SceneNode resolveAction(int action, ActionDispatcher dispatcher) {
		SceneNode result = null;
		// The engine must be a StoreScreen or this cast throws; the session read here is shared by
		// the game models built in cases 3 to 6.
		StoreScreen app = (StoreScreen) hrcc.instance.engine;
		GameSession session = app.context.session;

		switch (action) {
			case -33:
				result = new PositionedSprite(37, 1179684, -66, -61, 14, 20);
				break;
			case -21:
			case 11:
				result = new PositionedSprite(33, 1179684, -60, -61, action == -21 ? 9 : 10,
						action == -21 ? 15 : 16);
				break;
			case -20:
				result = new VersionCheckState(16, 1048608);
				break;
			case -19:
				result = new ListScreen(17, 1015839);
				break;
			case -18:
				result = new FocusView(18, 1081377);
				break;
			case -14:
				result = new TimedEffect(5, 819225);
				break;
			case -13:
				result = new TimedStage(12, 983070);
				break;
			case -12:
				result = new ActionButton(4, 851994, 3000);
				break;
			case -11:
				result = new ViewScene(7, 1343529);
				break;
			case -6:
				result = new DualLayer(19, 950301);
				break;
			case -5:
				result = new GameScene(8, 917532);
				break;
			case -2:
				result = new BasicUnit(2, 884763, 3000);
				break;
			case 1:
				result = new TabIcons(13, 1212453, -1, false);
				break;
			case 2:
				result = new PositionedSprite(36, 1179684, -68, -61, 11, 17);
				break;
			case 3:
				// Cases 3 to 6 each wrap a new game model bound to the current session, in screens
				// with state ids 43 to 46, the ids that dispatch's -65 case tests.
				PokerGame pokerGame = new PokerGame(session);
				result = new MenuScreen(43, 1802295, pokerGame);
				break;
			case 4:
				BattleSceneState battleState = new BattleSceneState(session);
				result = new CardGameScreen(44, 1802295, battleState);
				break;
			case 5:
				RouteState routeState = new RouteState(session);
				result = new GameBoardScreen(45, 1802295, routeState);
				break;
			case 6:
				ReelGame reelGame = new ReelGame(session);
				result = new OptionsPanel(46, 1802295, reelGame);
				break;
			case 8:
				result = new StatsScreen(14, 1769526);
				break;
			case 9:
				result = new DialogPanel(15, 1376298);
				break;
			case 22:
				result = new ActionScene(21, 1277991);
				break;
			case 23:
			case 25:
				// == binds tighter than ^, so this is action != 25: 23 gives true and 25 gives
				// false; the same holds for 39/40, 50/51 and 57/59.
				boolean isFront = action == 25 ^ true;
				result = new ConfigScreen2(20, 1114146, isFront);
				break;
			case 24:
				result = new ResultLayer(22, 1900602);
				break;
			case 26:
			case 27:
				// 26 gives true and 27 false; the third TabIcons argument tells the pairs apart: 0
				// here, 1 for 41/42, 3 for 52/53 and 2 for 60/61.
				boolean isNext = action == 26;
				result = new TabIcons(13, 1212453, 0, isNext);
				break;
			case 28:
				result = new PositionedSprite(36, 1179684, 29, -61, 12, 18);
				break;
			case 34:
				result = new ButtonSprite(21, 1310760);
				break;
			case 36:
				result = new ResultLayer(25, 1835064);
				break;
			case 39:
			case 40:
				boolean isFront39 = action == 40 ^ true;
				result = new SelectorItem(20, 1114146, isFront39);
				break;
			case 41:
			case 42:
				boolean isNext41 = action == 41;
				result = new TabIcons(13, 1212453, 1, isNext41);
				break;
			case 43:
				result = new PositionedSprite(36, 1179684, 44, -61, 12, 18);
				break;
			case 49:
				result = new ResultLayer(24, 1867833);
				break;
			case 50:
			case 51:
				boolean isFront50 = action == 51 ^ true;
				result = new ScreenLayout(20, 1114146, isFront50);
				break;
			case 52:
			case 53:
				boolean isNext52 = action == 52;
				result = new TabIcons(13, 1212453, 3, isNext52);
				break;
			case 54:
				result = new PositionedSprite(36, 1179684, 55, -61, 12, 18);
				break;
			case 57:
			case 59:
				boolean isFront57 = action == 59 ^ true;
				result = new OptionItem(20, 1114146, isFront57);
				break;
			case 58:
				result = new ResultLayer(23, 1933371);
				break;
			case 60:
			case 61:
				boolean isNext60 = action == 60;
				result = new TabIcons(13, 1212453, 2, isNext60);
				break;
			case 62:
				result = new PositionedSprite(36, 1179684, 63, -61, 12, 18);
		}

		if (result == null) {
			result = createAction(action, dispatcher);
		}

		return result;
	}

	/**
	 * Pushes the node and asks the view for it directly, without consulting currentState.
	 */
	public static void show(SceneNode node, ActionDispatcher dispatcher) {
		LinkedQueue.append(node, dispatcher.scenes.queue);
		SceneController.requestState(node, dispatcher.view);
	}

	// Returns true if action was handled:
	public boolean dispatch(int actionId) {
		// Runs up to three stages: the -65 game-screen case, then scene navigation, then settings
		// and save actions; a later stage runs only if the earlier ones left the id unhandled.
		SceneNode next;
		boolean handled = true;
		boolean isGameScreen;

		if (actionId == -65) {
			SceneNode curNode = LoopDriver.currentState(scenes);
			// Flag 4 marks nodes that are GameScreens, which the cast below relies on.
			isGameScreen = curNode != null && SceneNode.hasFlag(4, curNode);

			if (isGameScreen) {
				final int stateId = curNode.stateId;
				final GameScreen screen = (GameScreen) curNode;
				final boolean finished = !screen.model.hasRemainingSteps();
				int pairedAction;

				// Each game screen maps to a pair of follow-up actions, the second used when no
				// steps remain: for example, state 45 with steps left gives 39, a SelectorItem
				// with isFront true, and once finished gives 40 with isFront false.
				if (stateId == 44) {
					pairedAction = finished ? 25 : 23;
				} else if (stateId == 45) {
					pairedAction = finished ? 40 : 39;
				} else if (stateId == 43) {
					pairedAction = finished ? 59 : 57;
				} else {
					// Any other flagged state, such as 46, uses the ScreenLayout pair 50/51.
					pairedAction = finished ? 51 : 50;
				}
				next = resolveAction(pairedAction, this);
				// Appended without show, so the view is asked only once, below, for whatever
				// currentState then returns.
				LinkedQueue.append(next, scenes.queue);
			}

			if (isGameScreen) {
				next = LoopDriver.currentState(scenes);
				SceneController.requestState(next, view);
			}

		} else {
			// Only ids other than -65 reach the second stage; -65 on a non-game screen still
			// counts as handled while changing nothing.
			handled = false;
		}
		boolean anyHandled = handled;

		if (!handled) {
			handled = true;
			switch (actionId) {
			case -70:
				refresh(this);
				break;

			case -69:
				int[] actions;
				int index;
				SceneNode node;
				// The trailing 0 ends the loop and is never resolved; the nodes are pushed in list
				// order and the view is asked once, after the loop.
				actions = new int[] {
						-13, -14, -12, -2, -11, -5, 0
					};

				for (index = 0; actions[index] != 0; ++index) {
					node = resolveAction(actions[index], this);
					if (node != null) {
						CodeTable codes = ((StoreScreen) hrcc.instance.engine).context.codes;
						// State 8 is the GameScene from -5, pushed only when the variant is 2 and
						// detectLocale also returns 2: variant 2 with locale 2 appends it, while
						// variant 1 or locale 5 skips it.
						if (node.stateId == 8) {
							short code = codes.variant;
							if (code == 2) {
								code = LocaleDetector.detectLocale();
							}
							if (code != 2 || codes.variant != 2) {
								continue;
							}
						}
						LinkedQueue.append(node, scenes.queue);
					}
				}

				node = LoopDriver.currentState(scenes);
				SceneController.requestState(node, view);
				
				break;

			case -68:
				// Pops back to state 0 before pushing the new scene; cases 29, 44, 55 and 63 do
				// the same with the game screens from resolveAction 4, 5, 6 and 3.
				LoopDriver.popUntilState(0, scenes);
				show(resolveAction(-13, this), this);
				break;

			case -67:
				SceneNode current = LoopDriver.currentState(scenes);
				if (current != null) {
					SceneController.requestState(current, view);
				}

				break;

			case 7:
				// After popping to state 20, -61 removes one more entry through refresh and shows
				// the new current scene.
				LoopDriver.popUntilState(20, scenes);
				this.dispatch(-61);
				break;

			case 29:
				LoopDriver.popUntilState(0, scenes);
				show(resolveAction(4, this), this);
				break;

			case 44:
				LoopDriver.popUntilState(0, scenes);
				show(resolveAction(5, this), this);
				break;

			case 55:
				LoopDriver.popUntilState(0, scenes);
				show(resolveAction(6, this), this);
				break;

			case 63:
				LoopDriver.popUntilState(0, scenes);
				show(resolveAction(3, this), this);
				break;

			case -61:
				refresh(this);
				break;

			case -47:
				LoopDriver.popUntilState(0, scenes);
				break;

			case -31:
			case -30:
				StoreScreen app = ((StoreScreen) hrcc.instance.engine);
				TextSplitter database = app.context.splitter;
				Runtime.getRuntime().gc();

				NullTermString buyURIKey = NullTermString
						.concat(database.buffer.chars, StringUtils.toShortArray("MG_BUYURI_"));
				NullTermString buyURIValue = new NullTermString(buyURIKey);

				// For -31, copyTo is given the MG_CATURI_ key and buyURIValue, the value the
				// property lookup then reads.
				if (actionId == -31) {
					NullTermString catURIKey = NullTermString
							.concat(database.buffer.chars, StringUtils.toShortArray("MG_CATURI_"));
					NullTermString.copyTo(catURIKey, buyURIValue);
				}
				Runtime.getRuntime().gc();
				boolean hasBrowser = false;

				NullTermString buyURIPropId = GameEngine.readAppProperty(buyURIValue);
				// A property that reads NULL or is empty means there is no URL, so no launch is
				// tried.
				if (NullTermString.contentEquals(StringUtils.toShortArray("NULL"), buyURIPropId)
						|| buyURIPropId.chars[0] == 0) {
					hasBrowser = false;
				} else {
					hrcc host = hrcc.instance;
					String url = StringUtils.decodeString(buyURIPropId, 0,
							StringUtils.shortStrlen(buyURIPropId.chars));

					boolean browserLaunched = false;
					NullTermString browserLaunchEnabledKey = StringUtils
							.toShortArray("Browser-Launch-Enabled");
					NullTermString enabledProp = GameEngine.readAppProperty(browserLaunchEnabledKey);
					String enabledValue = StringUtils.decodeString(enabledProp, 0,
							StringUtils.shortStrlen(enabledProp.chars));
					// A launch is requested only when Browser-Launch-Enabled reads exactly 1; the
					// URL reaches the host through its launchPending and launchUrl fields.
					if (enabledValue != null && enabledValue.equals("1")) {
						// Anything thrown by the launch request is swallowed and leaves
						// browserLaunched false.
						try {
							host.launchPending = true;
							host.launchUrl = url;
							hrcc.requestLaunch(host);
							browserLaunched = true;
						} catch (Throwable e) {
						}
					}

					hasBrowser = browserLaunched;
				}
				// Without a launch this falls back to -68, which resets the stack to state 0 and
				// shows the TimedStage from -13.
				if (!hasBrowser) {
					this.dispatch(-68);
				}
				break;

			default:
				// Any other id is resolved to a scene and shown; an id with no scene moves on to
				// the third stage.
				SceneNode newScreen = resolveAction(actionId, this);
				if (newScreen != null) {
					show(newScreen, this);
				} else {
					handled = false;
				}
			}
			anyHandled = handled;
		}

		if (!handled) {
			StoreScreen app = ((StoreScreen) hrcc.instance.engine);
			Platform platform = ((StoreScreen) hrcc.instance.engine).context.platform;
			handled = true;

			switch (actionId) {
				case -66:
					GameContext2 context = app.context;
					// Resets progress: clears save slot 0, re-enables input, zeroes platform flags
					// and replaces the stats collector and session, so game screens that
					// resolveAction builds afterwards bind to the new session; -61 then refreshes
					// the stack.
					SaveData.clearRecords(context.saveCodec.slots[0]);
	
					Platform pf = context.platform;
					InputController.setEnabled(true, ((StoreScreen) hrcc.instance.engine).context.selector);
					pf.flags = 0;
					context.statsCollector = null;
					context.statsCollector = new StatsCollector();
	
					context.session = null;
	
					context.session = new GameSession();
					dispatch(-61);
					break;

				case -60:
					StoreScreen.saveAndQuit(app);
					break;
				case -64:
					SaveDataCodec codec = app.context.saveCodec;
					// Writes save states 0 and 1 before notifying the previous view state with
					// onSelect(1).
					SaveDataCodec.writeState(0, codec);
					SaveDataCodec.writeState(1, codec);
					SceneNode prevState = view.previousState;
					if (prevState != null) {
						prevState.onSelect(1);
					}
	
					break;

				case -59:
					// -59, -58 and -57 set platform flags to 2, 1 and 0.
					platform.flags = 2;
					break;

				case -58:
					platform.flags = 1;
					break;

				case -57:
					platform.flags = 0;
					break;

				case -49:
					InputController.setEnabled(false, app.context.selector);
					break;

				case -48:
					InputController.setEnabled(true, app.context.selector);
					break;

				default:
					handled = false;
			}
			// OR keeps a true result from an earlier stage; an id that no stage knows returns
			// false.
			anyHandled |= handled;
		}

		return anyHandled;
	}
}
