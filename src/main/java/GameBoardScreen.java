/**
 * Game board screen.
 */
public final class GameBoardScreen extends GameScreen
{

    /**
     * Set by step input 0x49 and cleared by the other step inputs and by releaseResources;
     * getStateMask only searches the menu while it is set.
     */
    public boolean active;

    /**
     * Sprite slot 2719827, loaded in loadScene and released in releaseResources; its bundle
     * supplies the spots, texts and messages used here, and isSceneReady waits until it is loaded.
     */
    public SpriteSlot overlay;

    public GameBoardScreen(int id, int flags, TimedState context)
    {
        super(id, flags, context);
    }

    public final void loadScene()
    {
        super.loadScene();
        this.overlay = SpriteCache.getSprite(2719827);
        this.soundBank = SpriteCache.getSprite(458766);
        InputController.setScreen(this.soundBank, ((StoreScreen) hrcc.instance.engine).context.selector);
    }

    /**
     * Fills the model's spot lists from the overlay bundle, relying on the overlay set by
     * loadScene. The eight blocks chain up so that spots[k] receives bundle object 0xC + k for
     * every k from 0 to 160; e.g. spots[126] gets object 0x8A.
     */
    public final void bindRenderer()
    {
        super.bindRenderer();
        RouteState game = (RouteState) this.model;
        Bundle sprite = this.overlay.sprite;

        int i;

        for(i = 0; i < 0x3; i += 0x1)
        {
            game.spots[i + 0x0] = (IntPool) Bundle.getObject(0xC + i, sprite);
        }

        for(i = 0; i < 0x7; i += 0x1)
        {
            game.spots[i + 0x3] = (IntPool) Bundle.getObject(0xF + i, sprite);
        }

        for(i = 0; i < 0x1; i += 0x1)
        {
            game.spots[i + 0xA] = (IntPool) Bundle.getObject(0x16 + i, sprite);
        }

        for(i = 0; i < 0x73; i += 0x1)
        {
            // The largest block: 115 spots, indexes 11 to 125, from objects 0x17 to 0x89.
            game.spots[i + 0xB] = (IntPool) Bundle.getObject(0x17 + i, sprite);
        }

        for(i = 0; i < 0x17; i += 0x1)
        {
            game.spots[i + 0x7E] = (IntPool) Bundle.getObject(0x8A + i, sprite);
        }

        for(i = 0; i < 0x3; i += 0x1)
        {
            game.spots[i + 0x95] = (IntPool) Bundle.getObject(0xA1 + i, sprite);
        }

        for(i = 0; i < 0x3; i += 0x1)
        {
            game.spots[i + 0x98] = (IntPool) Bundle.getObject(0xA4 + i, sprite);
        }

        for(i = 0; i < 0x6; i += 0x1)
        {
            game.spots[i + 0x9B] = (IntPool) Bundle.getObject(0xA7 + i, sprite);
        }

    }

    public final void createManager()
    {
        // Passes the overlay slot along with the model and scene; it is the same slot that
        // releaseResources later frees.
        this.manager = new GameScreen3((RouteState) this.model, this.scene, this.overlay);
    }

    public final int getFirstItemId()
    {
        return 9;
    }

    public final int getLastItemId()
    {
        return 41;
    }

    public final int getItemTable()
    {
        return 40;
    }

    /**
     * Refreshes the two soft keys from the model's stage and state after the base class has set
     * them up.
     */
    public final void updateSoftKeys()
    {
        super.updateSoftKeys();
        RouteState game = (RouteState) this.model;
        ButtonSlot item = this.buttons[0x1];

        // Button 1 shows 40 while the bets can still be taken back, else 39.
        ButtonSlot.setCode(game.hasRemainingSteps() ? 40 : 39, item);

        if(game.stage == 0)
        {
            NullTermString info = (NullTermString) Bundle.getObject(0x186, this.overlay.sprite);
            // tableFull holds only with 20 bets and none on the cursor spot; it picks 37 over 65
            // for button 0.
            boolean tableFull = game.betCount >= 20 && RouteState.getCursorChips(game) == 0;
            ButtonSlot cmd = this.buttons[0];

            ButtonSlot.setCode(tableFull ? 37 : 65, cmd);
            // At stage 0 button 1 gets bundle text 0x186 as its label, and its code becomes 30,
            // replacing the 40 or 39 set above.
            ButtonSlot.setLabel(info, item);
            ButtonSlot.setCode(30, item);
        }
        else if(game.state == 5 && (game.stage == 4 || game.stage == 5 || game.stage == 6))
        {
            // While state is 5 at stages 4 to 6, button 0 is both disabled and hidden; no branch
            // here turns it back on.
            ToggleControl.setEnabled(false, this.buttons[0].control);
            Widget.setVisible(false, this.buttons[0].control);
        }

    }

    public final void executeAction()
    {
        Bundle sprite = this.overlay.sprite;
        NullTermString body = (NullTermString) Bundle.getObject(0x9, sprite);
        NullTermString title = (NullTermString) Bundle.getObject(0x19B, sprite);
        startTransition(15, title, body, this);
    }

    /**
     * Inputs 0x12 and 0x11 are consumed by running step inputs 34 and 36 through isInputHeld,
     * whose result is ignored; any other input is left to the base class.
     */
    public final boolean isHeld(int input)
    {
        boolean flag = false;

        if(input == 0x12)
        {
            this.isInputHeld(34);
            flag = true;
        }

        if(input == 0x11)
        {
            this.isInputHeld(36);
            flag = true;
        }

        if(!flag)
        {
            if(!super.isHeld(input))
            {
                return false;
            }
        }

        return true;
    }

    public final boolean isLocked(int input)
    {
        boolean flag = false;
        RouteState game = (RouteState) this.model;

        // Inputs 1 to 4 are directions 0 to 3
        if(game.stage == 0 && (input == 0x1 || input == 0x2 || input == 0x3 || input == 0x4))
        {
            // Turns inputs 1-4 into directions 0-3, the value also stored in lastDirection.
            input += -0x1;
            int cursor = game.cursor;
            int newPos = 0;
            // The cursor packs the kind in bits 0-2, X in bits 3-7, Z in bits 8-10; e.g. 0x20D
            // gives kind 5, X 1, Z 2.
            int oldKind = BitUtil.extractBits(cursor, 0x7, 0x0);
            int oldX = BitUtil.extractBits(cursor, 0xF8, 0x3);
            int oldZ = BitUtil.extractBits(cursor, 0x700, 0x8);

            if(input == 0)
            {
                // At an edge of the cell the move goes to nextSpot instead of stepping within it.
                if(oldZ == 0)
                {
                    newPos = RouteState.nextSpot(cursor, 0, game);
                }
                else
                {
                    // Otherwise only the Z field changes; e.g. cursor 0x20D moving in direction 0
                    // becomes 0x10D and keeps kind 5, so returnSpot becomes 0x20D.
                    newPos = BitUtil.insertBits(cursor, oldZ - 0x1, 0x700, 0x8);
                }
            }
            else if(input == 0x1)
            {
                // The top Z of a cell depends on its kind, via getRowCount.
                if(oldZ == CodeTables.getRowCount(oldKind) - 0x1)
                {
                    newPos = RouteState.nextSpot(cursor, 0x1, game);
                }
                else
                {
                    newPos = BitUtil.insertBits(cursor, oldZ + 0x1, 0x700, 0x8);
                }
            }
            else if(input == 0x2)
            {
                if(oldX == 0)
                {
                    newPos = RouteState.nextSpot(cursor, 0x2, game);
                }
                else
                {
                    newPos = BitUtil.insertBits(cursor, oldX - 0x1, 0xF8, 0x3);
                }
            }
            else if(oldX == CodeTables.getColumnCount(oldKind) - 0x1)
            {
                // The right-hand X edge depends on the kind, via getColumnCount.
                newPos = RouteState.nextSpot(cursor, 0x3, game);
            }
            else
            {
                newPos = BitUtil.insertBits(cursor, oldX + 0x1, 0xF8, 0x3);
            }

            int returnKind = BitUtil.extractBits(game.returnSpot, 0x7, 0x0);
            int newKind = BitUtil.extractBits(newPos, 0x7, 0x0);

            // Moving into the group of the remembered position in another direction returns to that position
            if(oldKind != newKind && newKind == returnKind && input != game.lastDirection)
            {
                newPos = game.returnSpot;
            }
            else
            {
                // Any move that does not trigger the return rule remembers the spot it left, so a
                // later move back into that group can restore it.
                game.returnSpot = cursor;
            }

            game.cursor = newPos;
            // lastDirection holds the last direction, used by that same rule on the next move.
            game.lastDirection = input;

            // Recomputed because the cursor moved, so button 0 switches between 37 and 65 by the
            // chips on the new spot.
            boolean tableFull = game.betCount >= 20 && RouteState.getCursorChips(game) == 0;
            ButtonSlot slot = this.buttons[0];

            ButtonSlot.setCode(tableFull ? 37 : 65, slot);
            // Refreshes the panel after the cursor change.
            refreshPanel(this);
            flag = true;
        }

        // Direction keys outside stage 0 and all other inputs go to the base class; a direction
        // key at stage 0 is always consumed.
        if(!flag && !super.isLocked(input))
        {
            return false;
        }

        return true;
    }

    public final void exitScreen()
    {
        RouteState game = (RouteState) this.model;
        boolean flag = game.hasWon();
        boolean singleWin = game.isReady();
        // singleWin takes priority over flag for both the message and the transition chosen below.
        int id = singleWin ? 0x198 : (flag ? 0x199 : 0x19A);
        // Copies the bundle text, since concat below writes into the string's own array and would
        // otherwise alter the bundle's copy.
        NullTermString str = new NullTermString((NullTermString) Bundle.getObject(id, this.overlay.sprite));

        if(flag)
        {
            NullTermString sc = IntText.toSignedText(game.roundWin);

            // Only when flag is set does the signed score follow on a second line.
            NullTermString.concat(StringUtils.toShortArray("\n").chars, str);
            NullTermString.concat(sc.chars, str);
        }

        if(singleWin)
        {
            GameScreen.startPromptTransition(str, this);
        }
        else if(flag)
        {
            GameScreen.startPageTransition(str, this);
        }
        else
        {
            GameScreen.startBackTransition(str, this);
        }

    }

    public final int getStateMask(ListMenu menu)
    {
        int pos = 0;

        if(this.active)
        {
            // Active is only set after step input 0x49, so any other step input brings this back
            // to 0.
            pos = IntText.indexOf(menu, 0x20);
        }

        return pos;
    }

    public final void releaseResources()
    {
        super.releaseResources();
        RouteState board = (RouteState) this.model;

        // Drops every spot reference filled in bindRenderer before the overlay they came from is
        // released.
        for(int i = 0; i < board.spots.length; i += 0x1)
        {
            board.spots[i] = null;
        }

        // The null check means a second call skips the release: the slot is freed once and then
        // set to null.
        if(this.overlay != null)
        {
            SpriteCache.releaseSprite(this.overlay, ((StoreScreen) hrcc.instance.engine).context.sprites);
            this.overlay = null;
        }

        this.active = false;
    }

    public final boolean isSceneReady()
    {
        // Ready only once the base scene and the overlay slot are both loaded; a null overlay
        // before loadScene gives false.
        boolean isReady = super.isSceneReady() && this.overlay != null && SpriteSlot.isLoaded(this.overlay);

        return isReady;
    }


    public final boolean handleEvent(Widget node, int event, int eventParam)
    {
        boolean flag = false;

        // Event 7 is always consumed here, whatever its parameter, and refreshes the soft keys.
        // Params 1 to 5 pick a transition or a sound; other params do nothing else.
        if(event == 0x7)
        {

            if(0x1 == eventParam)
            {
                GameScreen.startMenuTransition(this);
            }
            else if(0x2 == eventParam)
            {
                Bundle sprite = this.overlay.sprite;
                GameScreen.startTransition(11, StringUtils.toShortArray(""), (NullTermString) Bundle.getObject(0x194, sprite), this);
            }
            else if(0x3 == eventParam)
            {
                GameScreen.startIdleTransition(this);
            }
            else if(0x4 == eventParam)
            {
                InputController.playSound(7, false, ((StoreScreen) hrcc.instance.engine).context.selector);
            }
            else if(0x5 == eventParam)
            {
                InputController.playSound(8, false, ((StoreScreen) hrcc.instance.engine).context.selector);
            }

            this.updateSoftKeys();
            flag = true;
        }

        if(!flag && !super.handleEvent(node, event, eventParam))
        {
            return false;
        }

        return true;
    }

    public final boolean isInputHeld(int input)
    {
        // A pending action for the input takes precedence; only without one are the nine step
        // inputs handled here.
        boolean flag = GameScreen.hasPendingAction(input, this);

        if(!flag && (0x1E == input || 0x1F == input || 0x20 == input || 0x21 == input || 0x41 == input || 0x40 == input || 0x25 == input || 0x26 == input || 0x49 == input))
        {
            // A running transition is released, then cleared, before the model steps.
            if(this.activeTransition != null)
            {
                this.activeTransition.release();
                this.activeTransition = null;
            }

            RouteState game = (RouteState) this.model;

            if(0x49 == input)
            {
                // Only input 0x49 sets active and plays sound 0x2A; the other eight step inputs
                // clear active.
                this.active = true;
                InputController.playSound(0x2A, false, ((StoreScreen) hrcc.instance.engine).context.selector);
            }
            else
            {
                this.active = false;
            }

            // The model applies the step, then the panel is refreshed to show it.
            game.onStep(input);
            GameScreen.refreshPanel(this);
            flag = true;
        }

        if(!flag && !super.isInputHeld(input))
        {
            return false;
        }

        return true;
    }

}
