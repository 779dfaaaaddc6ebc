/**
 * Abstract screen that drives a TimedState model and shows at most one overlay transition at a
 * time in activeTransition. Input arrives through handleEvent, handleCommand, isHeld and
 * isInputHeld: commands start transitions or run subclass actions, arrow keys scroll list
 * transitions, and result codes 66 to 73 release the overlay and pass the code to model.onStep.
 * After the model changes, refreshPanel updates the manager. onSelect and attachChannels add and
 * then subtract the model's raw value from the score, guarded by the model's active flag. The
 * constructor links the model back to the screen, and releaseResources stops playback and releases
 * the sound sprite, the overlay and the manager.
 */
public abstract class GameScreen extends SceneNode
{
    /**
     * isSceneReady waits until this slot is set and loaded; releaseResources gives it back to the
     * sprite cache and clears it.
     */
    public SpriteSlot soundBank;
    
	/**
	 * Bundle id of the item the current transition shows; -1 from the constructor until a
	 * transition sets it, and scrollSelection steps from it.
	 */
	public int focusIndex; 	
    /**
     * The overlay that gets input first in isHeld and whose screen ids label the soft keys.
     */
    public ScreenBase activeTransition;
	public TimedState model;
	public ChildContainer panel;

    public void bindRenderer()
    {
        super.bindRenderer();
        manager.open();
        // The panel is object 6 of the screen's bundle.
        panel = (ChildContainer)Bundle.getObject(6, scene);
    }
    
    public static boolean hasPendingAction(int action, GameScreen screen)
    {
        // False when no transition is open, else whatever the transition's onTouch returns.
        return screen.activeTransition != null && screen.activeTransition.onTouch(action);
    }
    
    public final void attachChannels()
    {
        super.attachChannels();
        // The first soft key starts hidden and disabled; updateSoftKeys shows it again when it has
        // a label.
        ButtonSlot firstSlot = buttons[0];
        ToggleControl.setEnabled(false, firstSlot.control);
        Widget.setVisible(false, firstSlot.control);
        TimedState state = model;
        // Takes back the raw value that was added to the score when the state was
        // activated in onSelect, so it is not counted twice.
        if(state.active)
        {
            state.context.stats.score -= state.getRawValue();
            state.active = false;
        }
        // The manager is closed before the model begins its state, and the panel is refreshed once
        // the state has begun.
        manager.close();		
        model.beginState();
        refreshPanel(this);
    }

    public final boolean acceptsInput(int action)
    {
        if(action == 1)
        {
            // Action 1 is decided by the save data of the codec's first slot instead of the
            // superclass.
            return SaveData.saveOrLoad(1, ((StoreScreen)hrcc.instance.engine).context.saveCodec.slots[0]);
        }
        else
        {
            return super.acceptsInput(action);
        }
    }
    
    public final void onSelect(int action)
    {
        if(action == 1)
        {
            TimedState state = model;
            // The active flag keeps the score from being raised twice: with a raw value of 300, a
            // score of 1000 becomes 1300 here and returns to 1000 in attachChannels.
            if(state.hasRemainingSteps() && !state.active)
            {
                state.active = true;
                state.context.stats.score += state.getRawValue();
            }
            // The codec writes state 2 on every action 1, whether or not the model was activated.
            SaveDataCodec.writeState(2, ((StoreScreen)hrcc.instance.engine).context.saveCodec);
        }
    }
    
    public final boolean isBlocked(int action)
    {
        if(super.isBlocked(action))
        {
            return true;
        }
        return false;
    }    
    
    public boolean isHeld(int key)
    {
        boolean handled = false;
        IntervalBuffer scrollBuffer = ((StoreScreen)hrcc.instance.engine).context.slots.slots[17];
        // Arrow keys scroll only while interval buffer 17 is ready: key 3 steps back and key 4
        // steps forward.
        if(scrollBuffer.isReady())
        {
            if(key == 3)
            {
                if(scrollSelection(-1, this))
                {
                    handled = true;
                }
            }
            else if(key == 4)
            {
                if(scrollSelection(1, this))
                {
                    handled = true;
                }
            }
        }
        // The transition gets the key only when scrolling did not handle it.
        if(handled || activeTransition != null && activeTransition.handleInput(key))
        {
            handled = true;
        }
        if(handled)
        {
            GameScreen.refreshPanel(this);
        }
        // The superclass sees the key only when nothing here handled it.
        if(handled || super.isHeld(key))
        {
            return true;
        }
        return false;
    }

	public static void refreshPanel(GameScreen screen)
	{
		screen.manager.update();
	}
	public static void startTransition(int type, NullTermString title, NullTermString item, GameScreen screen)
	{
		ScreenBase transition = new GameUnit(screen, screen.model, type, title, item);
		// An open transition is released before it is replaced, as in scrollSelection.
		if(screen.activeTransition != null)
		{
			screen.activeTransition.release();
		}
		screen.activeTransition = transition;
		transition.onUpdate();
	}
	// steps the selection of the active list transition, wrapping around its item range
	public static boolean scrollSelection(int step, GameScreen screen)
	{
		// Stays 1 unless the transition is list 8 or 9.
		int transitionType = 1;
		if(screen.activeTransition != null)
		{
			int index = screen.activeTransition.index;
			boolean isFirstList = false;
			if(index == 1)
			{
				isFirstList = true;
			}
			// Only transitions with index 1, 8 or 9 are scrollable lists; any other index returns
			// false.
			if(isFirstList || screen.activeTransition.index == 8 || screen.activeTransition.index == 9)
			{
				int firstId = -1;
				int lastId = -1;
				int titleId = -1;
				boolean isAchievementList = false;
				// List 8 shows items 14 to 24 under title 13, eleven items that match the eleven
				// achievement slots; list 9 shows 46 to 51 under 45; list 1 shows 53 to 58 under
				// 52.
				if(screen.activeTransition.index == 8)
				{
					firstId = 14;
					lastId = 24;
					titleId = 13;
					transitionType = 8;
					isAchievementList = true;
				}
				else if(screen.activeTransition.index == 9)
				{
					firstId = 46;
					lastId = 51;
					titleId = 45;
					transitionType = 9;
				}
				else if(screen.activeTransition.index == 1)
				{
					firstId = 53;
					lastId = 58;
					titleId = 52;
					transitionType = 1;
				}

				int itemId = screen.focusIndex + step;
				int achievementIndex;
				// Wraps at both ends: on list 8 a focus of 24 stepped by 1 gives 25 and becomes
				// 14, and on list 9 a focus of 46 stepped by -1 gives 45 and becomes 51.
				if(itemId > lastId)
				{
					itemId = firstId;
				}
				else if(itemId < firstId)
				{
					itemId = lastId;
				}
				NullTermString itemLabel = (NullTermString)Bundle.getObject(itemId, screen.scene);
				NullTermString titleLabel = (NullTermString)Bundle.getObject(titleId, screen.scene);
					
				
				screen.focusIndex = itemId;
				ScreenBase transition;
				if(isAchievementList)
				{
					// Passes the first newly unlocked slot, which is 11 when there is none.
					achievementIndex = Achievements.firstNewlyUnlocked(((StoreScreen)hrcc.instance.engine).context.session.achievements);
					transition = new LargeUnit(screen, screen.model, transitionType, titleLabel, itemLabel, achievementIndex);
				}
				else
				{
					transition = new GameUnit(screen, screen.model, transitionType, titleLabel, itemLabel);
				}
				if(screen.activeTransition != null)
				{
					screen.activeTransition.release();
					screen.activeTransition = null;
				}

				screen.activeTransition = transition;
				screen.activeTransition.onUpdate();
				return true;
			}
		}
		return false;
	}
	public static void startPageTransition(NullTermString label, GameScreen screen)
	{
		// The sound id comes from the subclass's getItemTable.
		InputController.playSound(screen.getItemTable(), false, ((StoreScreen)hrcc.instance.engine).context.selector);
		ScreenBase transition = new ListPanel(screen, screen.model, label);
		screen.activeTransition = transition;
		transition.onUpdate();
	}
	public static void startMenuTransition(GameScreen screen)
	{
		ScreenBase transition = new ListCursor(screen, screen.model, 4);
		screen.activeTransition = transition;
		transition.onUpdate();
	}

    public boolean handleEvent(Widget widget, int event, int value)
    {
        boolean handled = false;
        // Event 5 carries a command in value; event 1 restarts the model and refreshes the panel.
        if(5 == event)
        {
            handleCommand(value);
            handled = true;
        }
        else if(1 == event)
        {
            model.restart();		
            refreshPanel(this);
            handled = true;
        }

        if(handled || super.handleEvent(widget, event, value))
        {
            return true;
        }
        return false;
    }

    public GameScreen(int stateId, int sceneId, TimedState model)
    {
        this.model = model;
        // -1 marks that no item has focus yet.
        focusIndex = -1;
        this.stateId = stateId;
        flagBits = 4;  
        this.sceneId = sceneId;
        // Gives the model a reference back to this screen.
        model.target = this;
    }
    
    public abstract int getFirstItemId();
    public abstract int getLastItemId();
    public abstract int getItemTable();
    
    public void updateSoftKeys()
    {
        Bundle bundle = scene;
        // Default soft key text ids, used when no transition supplies its own.
        int nextId = 35;
        int prevId = 34;

        if(activeTransition != null)
        {
            nextId = activeTransition.getNextScreenId();
            prevId = activeTransition.getPrevScreenId();
        }
        
        NullTermString nextLabel = (NullTermString)Bundle.getObject(nextId, bundle);
        NullTermString prevLabel = (NullTermString)Bundle.getObject(prevId, bundle);
        ButtonSlot firstSlot = buttons[0];

        ButtonSlot.setIndex(0, firstSlot);
        ButtonSlot.setLabel(nextLabel, firstSlot);
        boolean hasLabel = false;
        // The first soft key is enabled and shown only when its label was found in the bundle.
        if(nextLabel != null)
        {
            hasLabel = true;
        }
        ToggleControl.setEnabled(hasLabel, firstSlot.control);
        Widget.setVisible(hasLabel, firstSlot.control);

        int state = model.state;
        // In model states 6, 7 and 8 the first soft key is hidden whatever its label.
        if(state == 6 || state == 7 || state == 8)
        {
            ToggleControl.setEnabled(false, firstSlot.control);
            Widget.setVisible(false, firstSlot.control);
        }
        ButtonSlot secondSlot = buttons[1];
        ButtonSlot.setIndex(0, secondSlot);
        ButtonSlot.setLabel(prevLabel, secondSlot);
    }
    public abstract void executeAction();
    public abstract void exitScreen();
    
    public int onMenuSelect(ListMenu menu)
    {
        return 0;
    }
    
    public void handleCommand(int command)
    {
        if(command == 0)
        {
            GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
            InputController.playSound(getFirstItemId(), false, context.selector);
        }
        else if(command == 1)
        {
            GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
            int statusCode = context.platform.flags;
            // Platform flags of 1 always run the action, flags of 0 run it only while the model is
            // not at its limit; otherwise code 72 goes through isInputHeld, which releases the
            // overlay and passes 72 to model.onStep.
            if(statusCode == 1 || statusCode == 0 && !model.isAtLimit())
            {
                executeAction();
            }
            else
            {
                isInputHeld(72);
            }
        }
        else if(command == 2)
        {
            TimedState state = model;
            GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
            // Command 2 opens a result only when the stats changed or the session has a pending
            // entry; otherwise code 66 is sent.
            if(state.context.stats.changed || context.session.stats.pending)
            {
                int titleId = 52;
                int transitionType = 1;
                int itemId;
                if(!ScoreTracker.isAtZero(state))
                {
                    // Tier 1 gives item 53 and tier 6 gives 58, the item range of list 1 in
                    // scrollSelection.
                    itemId = 53 + GameSession.getTier(state.context) - 1;
                    InputController.playSound(4, false, ((StoreScreen)hrcc.instance.engine).context.selector);		//play a sound
                }
                else if(((StoreScreen)hrcc.instance.engine).context.session.stats.pending)
                {
                    // A pending session entry takes precedence over the zero-score text.
                    titleId = 28;
                    itemId = 29;
                    transitionType = 3;
                }
                else
                {
                    titleId = 26;
                    itemId = 27;
                    transitionType = 2;
                    InputController.playSound(2, false, ((StoreScreen)hrcc.instance.engine).context.selector);	//play a sound
                }
                
                NullTermString titleLabel = (NullTermString)Bundle.getObject(titleId, scene);
                NullTermString itemLabel = (NullTermString)Bundle.getObject(itemId, scene);
                focusIndex = itemId;
                startTransition(transitionType, titleLabel, itemLabel, this);
            }
            else
            {
                isInputHeld(66);
            }
        }
        else if(command == 3)
        {
            if(model.pendingState != -1)
            {
                int pending = model.pendingState;
                NullTermString titleLabel = (NullTermString)Bundle.getObject(45, scene);
                // A pending state of 0 gives item 46 and 5 gives 51, the item range of list 9 in
                // scrollSelection.
                int itemId = 46 + pending;
                NullTermString itemLabel = (NullTermString)Bundle.getObject(itemId, scene);
                focusIndex = itemId;
                InputController.playSound(5, false, ((StoreScreen)hrcc.instance.engine).context.selector);
                startTransition(9, titleLabel, itemLabel, this);
            }
            else
            {
                isInputHeld(71);
            }
        }
        else if(command == 7)
        {
            exitScreen();
        }
        else if(command == 9)
        {
            Achievements achievements = ((StoreScreen)hrcc.instance.engine).context.session.achievements;
            // 11 means no slot is newly unlocked, so code 69 is sent instead.
            if(Achievements.firstNewlyUnlocked(achievements) != 11)
            {
                InputController.playSound(6, false, ((StoreScreen)hrcc.instance.engine).context.selector);
                int achievementIndex = Achievements.firstNewlyUnlocked(achievements);
                NullTermString titleLabel = (NullTermString)Bundle.getObject(13, scene);
                // Slot 0 gives item 14 and slot 10 gives item 24.
                int itemId = 14 + achievementIndex;
                NullTermString itemLabel = (NullTermString)Bundle.getObject(itemId, scene);
                focusIndex = itemId;
                ScreenBase transition = new LargeUnit(this, model, 8, titleLabel, itemLabel, achievementIndex);
                if(activeTransition != null)
                {
                    activeTransition.release();
                }
                activeTransition = transition;
                transition.onUpdate();
            }
            else
            {
                isInputHeld(69);
            }
        }
        // Runs after every command, including ones that match no branch.
        updateSoftKeys(); //refresh the soft key labels
    }
    public static void startBackTransition(NullTermString label, GameScreen screen)
    {
        InputController.playSound(screen.getLastItemId(), false, ((StoreScreen)hrcc.instance.engine).context.selector);
        ScreenBase transition = new StatusBar(screen, screen.model, label);
        screen.activeTransition = transition;
        transition.onUpdate();
    }

	public final boolean handleSlot(int slot, int value)
	{
		// The model gets the slot first; the panel is refreshed only when it applied the command,
		// and the superclass is asked only when it did not.
		boolean applied = model.applyCommand(slot, value);
		
		if(applied)
		{
			GameScreen.refreshPanel(this);
		}
		if(applied || super.handleSlot(slot, value))
		{
			return true;
		}
		return false;
	}

    /**
     * The end-of-round message of the controllers: text noWin of the bundle when nothing was won,
     * else text noWin + 1 (the model is ready) or noWin + 2 (any other win) with the signed result.
     */
    public static void showRoundResult(Bundle texts, int noWin, GameScreen screen) {
        TimedState state = screen.model;
        boolean timed = state.hasWon();
        boolean ready = state.isReady();
        NullTermString message = new NullTermString();
        if (timed) {
            // With noWin 20, a ready model shows text 21 and any other win text 22, each followed
            // by a new line and the signed round win.
            NullTermString.concat(((NullTermString) Bundle.getObject(ready ? noWin + 1 : noWin + 2, texts)).chars, message);
            NullTermString.concat(StringUtils.toShortArray("\n").chars, message);
            NullTermString.concat(IntText.toSignedText(state.roundWin).chars, message);
        } else {
            NullTermString.concat(((NullTermString) Bundle.getObject(noWin, texts)).chars, message);
        }
        // Ready chooses the prompt even when nothing was won; otherwise a win opens the page
        // transition and no win the back transition.
        if (ready) {
            startPromptTransition(message, screen);
        } else if (timed) {
            startPageTransition(message, screen);
        } else {
            startBackTransition(message, screen);
        }
    }

    public static void startPromptTransition(NullTermString label, GameScreen screen)
    {
        // Prompts always play sound 3, unlike the page and back transitions, which take their
        // sound ids from the subclass.
        InputController.playSound(3, false, ((StoreScreen)hrcc.instance.engine).context.selector);
        ScreenBase transition = new ListPanel(screen, screen.model, label);
        screen.activeTransition = transition;
        transition.onUpdate();
    }
    
    public void releaseResources()
    {
        GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
        // Playback is stopped, reset and detached from this screen before the sound sprite is
        // released.
        InputController.stopPlayback(((StoreScreen)hrcc.instance.engine).context.selector);
        InputController.resetPlayback(context.selector);
        InputController.setScreen(null, ((StoreScreen)hrcc.instance.engine).context.selector);
        if(soundBank != null)
        {
            SpriteCache.releaseSprite(soundBank, context.sprites);
            soundBank = null;
        }
        panel = null;
        if(activeTransition != null)
        {
            activeTransition.release();
            activeTransition = null;
        }
        if(manager != null)
        {
            manager.dispose();
        }
        // The superclass is released last, after this screen's own resources.
        super.releaseResources();
    }

    public boolean isSceneReady()
    {
        if(super.isSceneReady() && soundBank != null && SpriteSlot.isLoaded(soundBank))
        {
            return true;
        }
        return false;
    }
        
    public static void startIdleTransition(GameScreen screen)
    {
        ScreenBase transition = new MenuScene(screen, screen.model, 0);
        screen.activeTransition = transition;
        transition.onUpdate();
    }
    
    public boolean isInputHeld(int code)
    {
        boolean handled = false;
        // Accepts exactly the eight codes 66 to 73.
        if(code == 66 || code == 67 || code == 70 || code == 71 || code == 69 || code == 68 || code == 72 || code == 73)
        {
            if(activeTransition != null)
            {
                activeTransition.release();
                activeTransition = null;
            }
            if(code == 68)
            {
                ((StoreScreen)hrcc.instance.engine).onStart();
            }
            model.onStep(code);
            refreshPanel(this);
            handled = true;
        }
        if(handled || super.isInputHeld(code))
        {
            return true;
        }
        return false;
    }
}
