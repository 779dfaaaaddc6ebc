/**
 * Sets up a view that, when its channels attach, syncs two list menus from the platform state,
 * lays out and selects its model, and shows or hides its first button depending on the selected
 * item. Input 1 is routed to a save-slot call when input is checked and to
 * SaveDataCodec.writeState when it is selected. Later toggle events keep the same button in step.
 * Key -48 plays a sound while Platform.isEnabled() is false.
 */
public final class FocusView extends ViewBase {
   public FocusView(int stateId, int sceneId) {
      super(1);
      this.stateId = stateId;
      this.flagBits |= 0x20;
      this.sceneId = sceneId;
   }

   public final void attachChannels() {
      super.attachChannels();
      SceneNode firstChild = this.children[0];
      // When the first child's stateId is 20, the value -33 is removed from the model at the index
      // indexOf returns. A negative index means it is absent, and the model is left as is.
      if(firstChild != null && firstChild.stateId == 20) {
         int index = IntText.indexOf(this.model, -33);
         if(index >= 0) {
            IntText.removeAt(this.model, index);
         }
      }

      GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
      Platform platform = context.platform;
      // Bundle object 6 of this scene gets Platform.isEnabled() as selection 1 or 0, and object 7
      // gets platform.flags as its selection.
      ListMenu platformMenu = (ListMenu)Bundle.getObject(6, this.scene);
      int enabled;
      if(Platform.isEnabled()) {
         enabled = 1;
      } else {
         enabled = 0;
      }

      ListMenu.setSelection(enabled, false, false, true, platformMenu);
      ListMenu.setSelection(platform.flags, false, false, true, (ListMenu)Bundle.getObject(7, this.scene));
      Effects.layoutAndSelect(this.model, 8, this.lastValue);
      // This runs after layoutAndSelect, so it reads the selection just made. The button is shown
      // and enabled only when that item's facing is -1.
      ChildContainer selectedItem = ListMenu.getItem(this.model.selected, this.model);
      ButtonSlot slot = this.buttons[0];
      boolean show;
      if(selectedItem.facing == -1) {
         show = true;
      } else {
         show = false;
      }

      ToggleControl.setEnabled(show, slot.control);
      Widget.setVisible(show, slot.control);
   }

   public final boolean acceptsInput(int input) {
      if(input == 1) {
         GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
         // Input 1 skips the base check and returns the result of SaveData.saveOrLoad on save slot
         // 0.
         return SaveData.saveOrLoad(1, context.saveCodec.slots[0]);
      } else {
         return super.acceptsInput(input);
      }
   }

   public final void releaseResources() {
      super.releaseResources();
   }

   public final void onSelect(int input) {
      if(input == 1) {
         GameContext2 context = ((StoreScreen)hrcc.instance.engine).context;
         SaveDataCodec.writeState(0, context.saveCodec);
      }

   }

   public final boolean handleEvent(Widget source, int event, int value) {
      boolean handled = super.handleEvent(source, event, value);
      // Only a toggle with facing -1 drives the button: value 1 shows and enables it, and any
      // other value hides and disables it.
      if(event == -127 && source instanceof ToggleControl) {
         ToggleControl toggle = (ToggleControl)source;
         if(toggle.facing == -1) {
            ButtonSlot slot = this.buttons[0];
            boolean show;
            if(value == 1) {
               show = true;
            } else {
               show = false;
            }

            ToggleControl.setEnabled(show, slot.control);
            Widget.setVisible(show, slot.control);
         }
      } else if(event == -111 && value == 1) {
         // Here source is taken to be a ListMenu. An item whose facing is not -1 has its state
         // passed to isInputHeld, and that result replaces the base result.
         ToggleControl item = ListMenu.getItem(((ListMenu)source).selected, (ListMenu)source);
         if(item.facing != -1) {
            handled = this.isInputHeld(item.state);
         }
      }

      return handled;
   }

   public final boolean isInputHeld(int key) {
      boolean playSound;
      // Sound 1 plays only for key -48 while the platform is disabled. It plays after the base
      // handling and does not change the returned value.
      if(key == -48 && !Platform.isEnabled()) {
         playSound = true;
      } else {
         playSound = false;
      }

      boolean held = super.isInputHeld(key);
      InputController input = ((StoreScreen)hrcc.instance.engine).context.selector;
      if(playSound) {
         InputController.playSound(1, false, input);
      }

      return held;
   }
}
