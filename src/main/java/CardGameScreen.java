/**
 * Blackjack controller: GameBoardView shows the BattleSceneState; the phases that wait for the
 * player (event 6) open the bet panel, the insurance question or the menu of offered actions,
 * whose codes go back to the model's onStep.
 */
public final class CardGameScreen extends GameScreen {
   public SpriteSlot tableIcon;
   public SpriteSlot cardIcon;
   public SpriteSlot chipIcon;

   public CardGameScreen(int stateId, int sceneId, TimedState state) {
      super(stateId, sceneId, state);
   }

   public final void createManager() {
      this.manager = new GameBoardView(this.model, this.scene, this.tableIcon, this.cardIcon, this.chipIcon);
   }

   public final void loadScene() {
      super.loadScene();
      // isSceneReady waits until all three are loaded, and the texts below are read from
      // tableIcon.
      this.tableIcon = SpriteCache.getSprite(2490444);
      this.cardIcon = SpriteCache.getSprite(786456);
      this.chipIcon = SpriteCache.getSprite(2326599);
      this.soundBank = SpriteCache.getSprite(425997);
      // This screen's sounds are looked up in soundBank before the default bank.
      InputController.setScreen(this.soundBank, ((StoreScreen) hrcc.instance.engine).context.selector);
   }

   public final void releaseResources() {
      super.releaseResources();
      SpriteCache sprites = ((StoreScreen) hrcc.instance.engine).context.sprites;
      // Each slot is released at most once and then nulled, so calling this again does nothing for
      // them.
      if(this.tableIcon != null) {
         SpriteCache.releaseSprite(this.tableIcon, sprites);
         this.tableIcon = null;
      }

      if(this.cardIcon != null) {
         SpriteCache.releaseSprite(this.cardIcon, sprites);
         this.cardIcon = null;
      }

      if(this.chipIcon != null) {
         SpriteCache.releaseSprite(this.chipIcon, sprites);
         this.chipIcon = null;
      }
   }

   public final boolean isSceneReady() {
      return super.isSceneReady() && this.tableIcon != null && SpriteSlot.isLoaded(this.tableIcon)
            && this.cardIcon != null && SpriteSlot.isLoaded(this.cardIcon)
            && this.chipIcon != null && SpriteSlot.isLoaded(this.chipIcon);
   }

   public final int getFirstItemId() {
      return 10;
   }

   public final int getLastItemId() {
      return 12;
   }

   public final int getItemTable() {
      return 11;
   }

   // the rules: body 36, title 37 of the table's bundle
   public final void executeAction() {
      Bundle texts = this.tableIcon.sprite;
      GameScreen.startTransition(15, (NullTermString) Bundle.getObject(37, texts), (NullTermString) Bundle.getObject(36, texts), this);
   }

   /**
    * As for poker: text 38 when nothing was won, 39 for a natural, 40 with the signed result for
    * any other win.
    */
   public final void exitScreen() {
      GameScreen.showRoundResult(this.tableIcon.sprite, 38, this);
   }

   public final void updateSoftKeys() {
      super.updateSoftKeys();
      BattleSceneState game = (BattleSceneState) this.model;
      // Second soft key: code 25 while the model has steps left, else 23.
      ButtonSlot.setCode(game.hasRemainingSteps() ? 25 : 23, this.buttons[1]);
      // While cards are dealt or the dealer plays, no panel is open.
      int phase = game.phase;
      if(game.state == 5 && phase != 0 && phase != 1 && phase != 2 && phase != 11 && phase != 13 && phase != 15) {
         ToggleControl.setEnabled(false, this.buttons[0].control);
         Widget.setVisible(false, this.buttons[0].control);
      }
   }

   // the actions the player may take at this phase, for GameBoardView's menu
   private static void offerActions(BattleSceneState game) {
      // All four slots are cleared first so that a phase with fewer actions keeps no old codes. 0
      // means no action.
      int[] actions = game.offeredActions;
      actions[0] = 0;
      actions[1] = 0;
      actions[2] = 0;
      actions[3] = 0;
      // Phase 1 offers 13 and 65. Phase 15 offers 15 and 19, plus 14 for a two-card hand the score
      // covers, and then 18 if the hands are not split and both cards agree in the bits of mask
      // 60.
      if(game.phase == 1) {
         actions[0] = 13;
         actions[1] = 65;
      } else if(game.phase == 15) {
         Hand hand = SlotPair.getHand(-1, game.playerHands);
         boolean affordable = GameSession.getScore(game.context) >= game.getMaxValue();
         actions[0] = 15;
         actions[1] = 19;
         if(hand.count == 2 && affordable) {
            actions[2] = 14;
            if(!SlotPair.isSplit(game.playerHands) && (hand.cards[0] & 60) == (hand.cards[1] & 60)) {
               actions[3] = 18;
            }
         }
      }
   }

   public final boolean handleEvent(Widget w, int event, int value) {
      boolean handled = false;
      if(event == 6) {
         BattleSceneState game = (BattleSceneState) this.model;
         Bundle texts = this.tableIcon.sprite;
         offerActions(game);
         // Value is the waiting phase: 0 opens the menu, 1 and 15 go idle, 2, 11 and 13 open their
         // texts 42, 41 and 43.
         if(value == 0) {
            GameScreen.startMenuTransition(this);
         } else if(value == 1 || value == 15) {
            GameScreen.startIdleTransition(this);
         } else if(value == 2) {
            GameScreen.startTransition(10, StringUtils.toShortArray(""), (NullTermString) Bundle.getObject(42, texts), this);
         } else if(value == 11) {
            // Insurance: 16 takes it, 17 declines.
            ScreenBase created = new GameTask(this, game, 12, (NullTermString) Bundle.getObject(41, texts), (short) 16, (short) 17);
            // The question is kept so a later action code can release it; onUpdate shows it at
            // once.
            this.activeTransition = created;
            created.onUpdate();
         } else if(value == 13) {
            GameScreen.startTransition(14, StringUtils.toShortArray(""), (NullTermString) Bundle.getObject(43, texts), this);
         }

         // Soft keys follow the new phase even when no panel was opened.
         updateSoftKeys();
         handled = true;
      }

      if(handled || super.handleEvent(w, event, value)) {
         return true;
      }

      return false;
   }

   public final boolean isInputHeld(int code) {
      boolean handled = GameScreen.hasPendingAction(code, this);
      // At phases 11 and 15 only the open question or menu decides; the first soft key's 70
      // comes before it is open and is dropped.
      int phase = ((BattleSceneState) this.model).phase;
      if(!handled && code == 70 && this.model.state == 5 && (phase == 11 || phase == 15)) {
         handled = true;
      } else if(!handled && (code >= 13 && code <= 21 || code == 64 || code == 65 || code == 73)) {
         if(this.activeTransition != null) {
            this.activeTransition.release();
            this.activeTransition = null;
         }

         this.model.onStep(code);
         GameScreen.refreshPanel(this);
         handled = true;
      }

      if(handled || super.isInputHeld(code)) {
         return true;
      }

      return false;
   }
}
