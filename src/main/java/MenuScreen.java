/**
 * Poker screen over a PokerGame model, with two icon slots whose subtitle sprite also serves as
 * the bundle of its texts. loadScene fetches the sprites, isSceneReady waits for both icons, and
 * releaseResources frees them. Card keys toggle holds, and input codes pass steps to the game and
 * refresh the panel. handleEvent restarts the game, starts transitions or plays sounds, then
 * refreshes the soft keys, which follow the game's state and step. exitScreen builds a closing
 * message and picks a transition from the won and ready flags.
 */
public final class MenuScreen extends GameScreen {
    public SpriteSlot titleIcon;
    public SpriteSlot subtitleIcon;

    /**
     * When hasWon is true the message is text 40 (ready) or 41 (not ready), then a newline and the
     * signed round win. Otherwise it is text 39 alone.
     */
    final public void exitScreen() {
        TimedState state = model;
        boolean timed = state.hasWon();
        boolean ready = state.isReady();
        NullTermString message = new NullTermString();
        if (timed) {
            NullTermString.concat(
                ((NullTermString) Bundle.getObject(
                    ready ? 40 : 41,
                    subtitleIcon.sprite)).chars,
                message);
            NullTermString signedValue = IntText.toSignedText(state.roundWin);
            NullTermString.concat(StringUtils.toShortArray("\n").chars, message);
            NullTermString.concat(signedValue.chars, message);
        } else {
            NullTermString.concat(
                ((NullTermString) Bundle.getObject(39, subtitleIcon.sprite)).chars,
                message);
        }
        // Ready comes before won: a ready state takes the prompt transition, won but not ready
        // takes the page transition, and any other state goes back.
        if (ready) {
            GameScreen.startPromptTransition(message, this);
        } else if (timed) {
            GameScreen.startPageTransition(message, this);
        } else {
            GameScreen.startBackTransition(message, this);
        }
    }

    /**
     * The model is cast to PokerGame here, so this screen needs a PokerGame model.
     */
    final public void createManager() {
        manager = new GameScreen2((PokerGame) model, scene, subtitleIcon, titleIcon);
    }

    final public void loadScene() {
        super.loadScene();
        subtitleIcon = SpriteCache.getSprite(2850903);
        titleIcon = SpriteCache.getSprite(786456);
        soundBank = SpriteCache.getSprite(524304);
        InputController.setScreen(soundBank, ((StoreScreen) hrcc.instance.engine).context.selector);
    }

    /**
     * Each icon is set to null after release, so a second call skips it.
     */
    final public void releaseResources() {
        super.releaseResources();
        if (subtitleIcon != null) {
            SpriteCache.releaseSprite(subtitleIcon, ((StoreScreen) hrcc.instance.engine).context.sprites);
            subtitleIcon = null;
        }
        if (titleIcon != null) {
            SpriteCache.releaseSprite(titleIcon, ((StoreScreen) hrcc.instance.engine).context.sprites);
            titleIcon = null;
        }
    }

    /**
     * True only when the superclass is ready and both icons exist and have loaded.
     */
    final public boolean isSceneReady() {
        if (super.isSceneReady()) {
            SpriteSlot subtitle = subtitleIcon;
            if (subtitle != null && SpriteSlot.isLoaded(subtitle)) {
                SpriteSlot title = titleIcon;
                if (title != null && SpriteSlot.isLoaded(title)) return true;
            }
        }
        return false;
    }

    /**
     * The second button gets code 57 when no steps remain and 59 otherwise. In state 5 the listed
     * steps disable and hide the first button. Any other state counts as step 0 and leaves that
     * button unchanged.
     */
    final public void updateSoftKeys() {
        super.updateSoftKeys();
        PokerGame game = (PokerGame) model;
        ButtonSlot secondButton = buttons[1];
        ButtonSlot.setCode(
          !game.hasRemainingSteps() ? 57 : 59, secondButton);
        switch (game.state == 5 ? game.step : 0) {
            case 1, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17 -> {
                ButtonSlot firstButton = buttons[0];
                ToggleControl.setEnabled(false, firstButton.control);
                Widget.setVisible(false, firstButton.control);
            }
        }
    }

    /**
     * Starts transition 15 with text 60 as the first argument and text 2 as the body, both taken
     * from the subtitle bundle.
     */
    final public void executeAction() {
        Bundle texts = subtitleIcon.sprite;
        NullTermString body = (NullTermString) Bundle.getObject(2, texts);
        GameScreen.startTransition(15, (NullTermString) Bundle.getObject(60, texts), body, this);
    }

    public MenuScreen(int scenes, int strings, TimedState state) {
        super(scenes, strings, state);
    }

    final public boolean isHeld(int key) {
        boolean handled = false;
        PokerGame game = (PokerGame) model;
        // Keys 8 to 12 map to card indexes 0 to 4 and act only while step is 8.
        if (game.step == 8 && key >= 8 && key <= 12) {
            // Example: key 10 gives index 2, the third card.
            int index = key - 8;
            Level hand = game.hand;
            // Toggle the hold bit of the selected card
            hand.cards[index] = BitFields.setFlagB(
                hand.cards[index],
                (hand.cards[index] & 0x200) == 0);
            GameScreen.refreshPanel(this);
            InputController.playSound(26, false, ((StoreScreen) hrcc.instance.engine).context.selector);
            handled = true;
        } else if (key == 17) {
            isInputHeld(58);
            handled = true;
        }
        if (handled || super.isHeld(key)) return true;
        else return false;
    }

    final public int getFirstItemId() {
        return 37;
    }

    /**
     * A pending action for the code comes first. Codes 56, 64, 65 and 73 release and clear any
     * active transition, then pass the code to onStep and refresh the panel.
     */
    final public boolean isInputHeld(int code) {
        boolean handled = GameScreen.hasPendingAction(code, this);
        if (!handled) {
            switch (code) {
                case 56, 64, 65, 73 -> {
                    if (activeTransition != null) {
                        activeTransition.release();
                        activeTransition = null;
                    }
                    ((PokerGame) model).onStep(code);
                    GameScreen.refreshPanel(this);
                    handled = true;
                }
            }
        }
        if (handled || super.isInputHeld(code)) return true;
        else return false;
    }

    /**
     * Event 2 restarts the game. For event 9, value 0 opens the menu, values 2 and 8 start the
     * idle transition, and values 3, 9, 11 and 17 play a sound chosen by the number of unheld
     * cards.
     */
    final public boolean handleEvent(Widget w, int event, int value) {
        boolean result = false;
        PokerGame game = (PokerGame) model;
        switch (event) {
            case 2:
                game.restart();
                GameScreen.refreshPanel(this);
                result = true;
                break;
            case 9:
                switch (value) {
                    case 0:
                        GameScreen.startMenuTransition(this);
                        break;
                    case 3, 9, 11, 17:
                        Level hand = game.hand;
                        int held = 0;
                        // Counts held cards. notHeld is the number of cards not held, from 1 to 5
                        // when a sound plays, and it offsets the sound id: with 2 held under value 9,
                        // the sound is 27 + 2 = 29.
                        for (int card = 4; card >= 0; card -= 1) {
                            if ((hand.cards[card] & 0x200) != 0) held += 1;
                        }
                        int notHeld = 5 - held;
                        if (notHeld > 0) {
                            // Values 3 and 11 use base 32 instead, so 2 held under value 3 plays
                            // sound 34; with all five held no sound plays.
                            InputController.playSound(
                                (value == 9
                                || value == 17
                                    ? 27
                                    : 32)
                                + (notHeld - 1),
                                false,
                                ((StoreScreen) hrcc.instance.engine).context.selector);
                        }
                        break;
                    case 2, 8:
                        GameScreen.startIdleTransition(this);
                        break;
                }
                // Soft keys are refreshed for every type-9 event, including values with no
                // case.
                updateSoftKeys();
                result = true;
                break;
        }
        if (result || super.handleEvent(w, event, value)) return true;
        else return false;
    }

    final public int getLastItemId() {
        return 39;
    }

    final public int getItemTable() {
        return 38;
    }
}
