/**
 * Slots controller: ReelView shows the ReelGame. The phases that wait for the player (event 8)
 * open the line chooser (TurnScene), the bet panel or the menu, whose codes go back to the
 * model's onStep.
 */
public final class OptionsPanel extends GameScreen {
    // the reels' bundle
    public SpriteSlot sprite;

    public OptionsPanel(int stateId, int sceneId, TimedState model) {
        super(stateId, sceneId, model);
    }

    public final void createManager() {
        this.manager = new ReelView(this.model, this.scene, this.sprite);
    }

    public final void loadScene() {
        super.loadScene();
        // isSceneReady waits for this bundle, so executeAction and exitScreen can read
        // sprite.sprite without a null check.
        this.sprite = SpriteCache.getSprite(2785365);
        this.soundBank = SpriteCache.getSprite(491535);
        InputController.setScreen(this.soundBank, ((StoreScreen) hrcc.instance.engine).context.selector);
    }

    public final void releaseResources() {
        super.releaseResources();
        // The null check and the reset make a second release, or one without a loaded scene, do
        // nothing.
        if (this.sprite != null) {
            SpriteCache.releaseSprite(this.sprite, ((StoreScreen) hrcc.instance.engine).context.sprites);
            this.sprite = null;
        }
    }

    public final boolean isSceneReady() {
        return super.isSceneReady() && this.sprite != null && SpriteSlot.isLoaded(this.sprite);
    }

    public final int getFirstItemId() {
        return 19;
    }

    public final int getLastItemId() {
        return 21;
    }

    public final int getItemTable() {
        return 20;
    }

    // the rules: title 4, body 3 of the reels' bundle
    public final void executeAction() {
        Bundle texts = this.sprite.sprite;
        GameScreen.startTransition(15, (NullTermString) Bundle.getObject(4, texts), (NullTermString) Bundle.getObject(3, texts), this);
    }

    /**
     * As for poker: text 34 when nothing was won, 35 for the jackpot, 36 with the signed result
     * for any other win.
     */
    public final void exitScreen() {
        GameScreen.showRoundResult(this.sprite.sprite, 34, this);
    }

    public final void updateSoftKeys() {
        super.updateSoftKeys();
        ReelGame game = (ReelGame) this.model;
        // Button 1 takes code 51 while the model still has steps, 50 otherwise.
        ButtonSlot.setCode(game.hasRemainingSteps() ? 51 : 50, this.buttons[1]);
        // While the reels spin no choice is open.
        if (game.state == 5 && game.phase >= 3) {
            ToggleControl.setEnabled(false, this.buttons[0].control);
            Widget.setVisible(false, this.buttons[0].control);
        }
    }

    public final boolean isInputHeld(int code) {
        boolean handled = GameScreen.hasPendingAction(code, this);
        // The line chooser (46, 47, 48), the bet panel (65, 64, 73) and the spin (45) step the
        // model.
        if (!handled && (code == 45 || code == 46 || code == 47 || code == 48 || code == 64 || code == 65 || code == 73)) {
            // An open dialog, such as the line chooser, is released before the model steps, so the
            // new phase can open its own.
            if (this.activeTransition != null) {
                this.activeTransition.release();
                this.activeTransition = null;
            }
            this.model.onStep(code);
            // The panel is refreshed after onStep, so it shows the model's new values.
            GameScreen.refreshPanel(this);
            handled = true;
        }
        // Codes this screen does not take fall through to GameScreen.
        return handled || super.isInputHeld(code);
    }

    public final boolean handleEvent(Widget w, int event, int value) {
        boolean handled = false;
        if (event == 8) {
            if (value == 0) {
                // TurnScene becomes activeTransition, so isInputHeld releases it when one of its
                // codes steps the model.
                ScreenBase created = new TurnScene(this, this.model, 13);
                this.activeTransition = created;
                created.onUpdate();
            } else if (value == 1) {
                GameScreen.startMenuTransition(this);
            } else if (value == 2) {
                GameScreen.startIdleTransition(this);
            }
            // The soft keys are updated after the dialog opens, so they match it.
            updateSoftKeys();
            handled = true;
        }
        return handled || super.handleEvent(w, event, value);
    }
}
