/**
 * Base scene state that owns a loaded scene bundle, the renderer container taken from it, a
 * manager, and two button slots. Set-up runs in order: loadScene fetches the sprite for sceneId,
 * bindRenderer reads object 0 as the renderer, createManager builds the manager, and
 * attachChannels binds bundle objects 1 and 2 to the button slots and attaches the manager to the
 * renderer. releaseResources undoes this. handleEvent restyles toggle controls, runs the key
 * trigger sequence and code entry through the shared IdleTimer, and turns keys 5 and 6 into button
 * slot changes. Subclasses override the hook methods, which by default block nothing.
 */
public class SceneNode extends EventHandler {
    /**
     * The scene is the sprite held by handle. releaseResources releases it through handle and then
     * clears both.
     */
    public Bundle scene;
    public int loadPhase;
    public Screen2 manager;
    public ChildContainer renderer;
    public SpriteSlot handle;
    public int sceneId;
    /**
     * LoopDriver.popUntilState compares this id to find the state to stop at.
     */
    public int stateId;
    public ButtonSlot[] buttons = null;
    public SceneNode[] children = null;
    /**
     * Tested with hasFlag. Bit 2 turns on label drawing for event -127 with param 1.
     */
    public int flagBits;
    
    public SceneNode() {
        this.stateId = 0;
        this.flagBits = 0;
        // The default scene sprite id. TimedStage sets its own id.
        this.sceneId = 105;
        // Two slots: attachChannels binds slot 0 to bundle object 1 and slot 1 to object 2, and in
        // handleEvent key 5 drives slot 0 and key 6 drives slot 1.
        buttons = new ButtonSlot[2];
        loadPhase = 0;
        children = new SceneNode[2];
        
        // Initialize button slots
        for (int i = 1; i >= 0; i--) {
            // The slots are created up front, so attachChannels, releaseResources and subclasses
            // can assign their control fields without null checks.
            buttons[i] = new ButtonSlot();
        }
    }
    
    public void bindRenderer() {
        // Needs loadScene to have run first, because scene would otherwise be null here.
        Bundle sceneData = scene;
        this.renderer = (ChildContainer) Bundle.getObject(0, sceneData);
        sceneData.position = 3;
    }
    
    public void createManager() {
        this.manager = new Screen2();
    }
    
    public void attachChannels() {
        // Until bindRenderer has set a renderer, nothing is bound. The manager must already exist
        // when attachTo runs.
        if (renderer == null) {
            return;
        }
        
        // Bind the scene's toggle controls to the button slots
        ToggleControl pauseButton = (ToggleControl) Bundle.getObject(1, scene);
        buttons[0].control = pauseButton;
        ToggleControl helpButton = (ToggleControl) Bundle.getObject(2, scene);
        buttons[1].control = helpButton;
        
        Widget.attachTo(manager, renderer);
    }
    
    public void onEnter() {
        // Override in subclasses
    }
    
    public void onLeave() {
        // Override in subclasses
    }
    
    public boolean isBlocking() {
        return true;
    }

    public boolean isPassThrough() {
        return true;
    }
    
    public void updateManager() {
        manager.update();
    }
    
    public boolean acceptsInput(int inputCode) {
        return true;
    }
    
    public void onSelect(int buttonId) {
        // Override in subclasses
    }
    
    /**
     * The three key hooks return false by default, so keys go on to the button slot handling
     * unless a subclass blocks them.
     */
    public boolean isBlocked(int buttonId) {
        return false;
    }
    
    public boolean isHeld(int buttonId) {
        return false;
    }
    
    public boolean isLocked(int buttonId) {
        return false;
    }
    
    public void onEvent(int eventType, int param) {
        
    }
    
    public boolean handleEvent(Widget source, int eventType, int param) {
        boolean handled = false;
        
        // The first stage restyles toggle controls and can draw a label. The switch after it then
        // runs for every event, whatever this stage did.
        if (eventType == -127 || eventType == -126 || eventType == -128 || eventType == -125 || eventType == -122) {
            if(source instanceof ToggleControl) {

                ToggleControl toggleControl = (ToggleControl) source;
                byte mode = toggleControl.mode;
                
                // Modes -1, 6 and -2 are text buttons whose fonts change on -127. Mode -2 also
                // holds a ListMenu at child 1, and its items get fonts too.
                if(mode == -1 || mode == 6 || mode == -2) {
                    if (eventType == -127) {
                        // The font sprite is released at the end of this branch. The fonts read
                        // from it are still assigned to the text blocks.
                        SpriteSlot spriteHandle = SpriteCache.getSprite(3211362);
                        Bundle spriteBundle = spriteHandle.sprite;
                        TextLayout fontNormal = (TextLayout) Bundle.getObject(0, spriteBundle);
                        TextLayout fontSelected = (TextLayout) Bundle.getObject(1, spriteBundle);
                        TextBlock textBlock = (TextBlock) ChildContainer.childAt(0, toggleControl);
                        
                        boolean isListMode = false;
                        ListMenu listMenu = null;
                        int listItemCount = -1;
                        if(toggleControl.mode == -2) {
                            isListMode = true;
                            listMenu = (ListMenu) ChildContainer.childAt(1, toggleControl);
                            listItemCount = listMenu.count;
                        }
                        
                        // A disabled control keeps the fonts it already has.
                        if(toggleControl.enabled) {
                            if(!toggleControl.highlighted) {
                                // When not highlighted, the label gets the normal font, or for
                                // mode 6 the font from the other sprite, and list items always get
                                // the normal font. When highlighted, the label and all items get
                                // the selected font.
                                TextLayout selectedFont = fontNormal;
                                
                                // Special case for modes 6 and -12
                                if(toggleControl.mode == 6 || toggleControl.mode == -12) {
                                    SpriteSlot nameSpriteHandle = SpriteCache.getSprite(3244131);
                                    selectedFont = (TextLayout) Bundle.getObject(0, nameSpriteHandle.sprite);
                                    // This second sprite is released as soon as its font has been
                                    // read.
                                    SpriteCache.releaseSprite(nameSpriteHandle, ((StoreScreen) hrcc.instance.engine).context.sprites);
                                }
                                
                                TextBlock.setFont(selectedFont, textBlock);
                                
                                if(isListMode) {
                                    for(int i = 0; i < listItemCount; i++) {
                                        TextBlock itemTextBlock = (TextBlock) ChildContainer.childAt(0, ListMenu.getItem(i, listMenu));
                                        TextBlock.setFont(fontNormal, itemTextBlock);
                                    }
                                }
                                
                            } else {
                                TextBlock.setFont(fontSelected, textBlock);
                                
                                if(isListMode) {
                                    for(int i = 0; i < listItemCount; i++) {
                                        TextBlock itemTextBlock = (TextBlock) ChildContainer.childAt(0, ListMenu.getItem(i, listMenu));
                                        TextBlock.setFont(fontSelected, itemTextBlock);
                                    }
                                }
                            }
                        }
                        
                        SpriteCache.releaseSprite(spriteHandle, ((StoreScreen) hrcc.instance.engine).context.sprites);
                    }
                } else if(mode == -6 || mode == -5 || mode == -7 || mode == -8) {
                    // The condition is read as -125, or -126, or (-122 with param 1). The icon
                    // shows frame 2 when the control is disabled, otherwise frame 1 when it is
                    // selected and frame 0 when it is not.
                    if((eventType == -125 || eventType == -126 || eventType == -122 && param == 1)) {
                        SpriteLayer icon = (SpriteLayer) ChildContainer.childAt(0, toggleControl);
                        
                        boolean isEnabled = toggleControl.enabled;
                        if(isEnabled) {
                            // Check if button is active
                            if(toggleControl.selected) {
                                SpriteLayer.setFrame(1, icon);
                            } else {
                                SpriteLayer.setFrame(0, icon);
                            }
                        } else {
                            SpriteLayer.setFrame(2, icon);
                        }
                    }
                    
                } 
            }

            // This node is cast to ActorBase, so flag bit 2 must only be set on nodes of that
            // type, or the cast fails.
            if(SceneNode.hasFlag(2, this) && eventType == -127) {
                if(param == 1) {
                    Overlay label = ((ActorBase) this).animation;
                    if(label != null) {
                        Overlay.drawLabel(source, label);
                    }
                }
            }
        }

        switch(eventType) {
            case -125: {
                boolean blockInput = false;
                // The source must be a ToggleControl. With param 0 its state code goes to the
                // router, and the router's answer becomes the result.
                ToggleControl button = (ToggleControl) source;
                
                if(param == 0) {
                    blockInput = this.isInputHeld(button.state);
                }
                
                handled = blockInput;
                break;
            }
            
            case -121:
            case -120:
            case -119:
             {
                int keyCode = param;
                // Event -121 is a press and -119 skips the idle handling below. Code entry and the
                // trigger sequence therefore react only to -120.
                boolean isPressed = eventType == -121;
                boolean blockInput = false;
                
                if(eventType != -119) {
                    IdleTimer idleTimer = ((StoreScreen) hrcc.instance.engine).context.idle;
                    boolean consumed = false;
                    
                    if(!isPressed) {
                        // During code entry every key resets idleTicks and is consumed. A numeric
                        // key (7 to 16) counts as a digit: key minus 7.
                        if(idleTimer.enteringCode) {
                            idleTimer.idleTicks = 0;
                            boolean shouldReset = true;
                            
                            codeSearch: {
                                if(keyCode >= 7 && keyCode <= 16) { // is numeric
                                    // The entered key code is stored before matching, so each code
                                    // below is compared including this key; keyCount has no bound
                                    // check against the slots array.
                                    idleTimer.enteredKeys[idleTimer.keyCount++] = keyCode;
                                    SlotTable slotTable = ((StoreScreen) hrcc.instance.engine).context.slots;
                                    
                                    // Each non-null slot is compared against the keys entered so
                                    // far.
                                    for(int i = 0; i < 28; i++) {
                                        IntervalBuffer buffer = slotTable.slots[i];

                                        if(buffer != null) {
                                            int[] entered = idleTimer.enteredKeys;
                                            int enteredCount = idleTimer.keyCount;
                                            int[] values = buffer.values;
                                            int prefixLength = buffer.length;
                                            int digitCount = buffer.offset;
                                            int compareLength = prefixLength;
                                            if(enteredCount < prefixLength) {
                                                compareLength = enteredCount;
                                            }
                                            
                                            // 0 = mismatch, 1 = partial match, 2 = complete entry
                                            int type;
                                            int k = 0;
                                            while(true) {
                                                if(k >= compareLength) {
                                                    // Example: prefix length 3 and offset 2. With 4 keys
                                                    // that match the prefix the result is partial (1).
                                                    // With 5 matching keys it is complete (2).
                                                    type = enteredCount == prefixLength + digitCount ? 2 : 1;
                                                    break;
                                                }
                                                if(entered[k] != values[k]) {
                                                    type = 0;
                                                    break;
                                                }
                                                k++;
                                            }
                                            
                                            if(type == 2) {
                                                // Decode the trailing digits into a value
                                                int value = 0;
                                                int[] keys = idleTimer.enteredKeys;
                                                int count = idleTimer.keyCount;
                                                
                                                // The last offset keys are read oldest first.
                                                // Example with offset 2 and keyCount 5: keys[3] and
                                                // keys[4] are read, so keys 9 and 12 give digits 2
                                                // and 5, which make 25.
                                                for(int j = buffer.offset - 1; j >= 0; j--) {
                                                    int key = keys[count - 1 - j];
                                                    int digit;
                                                    if(key >= 7 && key <= 16) {
                                                        digit = key - 7;
                                                    } else {
                                                        digit = -1;
                                                    }
                                                    value = value * 10 + digit;
                                                }
                                                
                                                buffer.setMode(value);
                                                IdleTimer.reset(idleTimer);
                                                // The reset has already happened, so the break skips
                                                // the second reset below. No later slot is checked.
                                                break codeSearch;
                                            }
                                            
                                            if(type == 1) {
                                                shouldReset = false;
                                            }
                                        }
                                    }
                                }
                                
                                // A reset happens when the key is not numeric, or when no slot
                                // matched even partly.
                                if(shouldReset) {
                                    IdleTimer.reset(idleTimer);
                                }
                            }
                            
                            consumed = true;
                        } else if(idleTimer.triggerKeys != null && keyCode == idleTimer.triggerKeys[idleTimer.keyCount++]) {
                            idleTimer.idleTicks = 0;
                            hrcc.instance.engine.eventQueue.add(idleTimer.queueNode);
                            // Once every expected key has arrived in order, the mode switch is set
                            // to 0, its previous value kept in savedMode, and the timer switches
                            // to code entry.
                            if(idleTimer.keyCount == idleTimer.triggerLength) {
                                idleTimer.savedMode = ModeSwitch.setMode(0, ((StoreScreen) hrcc.instance.engine).context.modeSwitch);
                                idleTimer.enteringCode = true;
                                idleTimer.keyCount = 0;
                                idleTimer.idleTicks = 0;
                                idleTimer.keyCount = 0;
                            }
                        } else {
                            idleTimer.keyCount = 0;
                            hrcc.instance.engine.eventQueue.remove(idleTimer.queueNode);
                        }
                    }
                    
                    // A press (-121) is never consumed here, because the idle handling only runs
                    // for releases.
                    blockInput = consumed;
                }

                // Which hook is asked depends on the event: a press asks isHeld, -119 asks
                // isLocked, and a release asks isBlocked.
                if(!blockInput) {
                    if(isPressed) {
                        blockInput = this.isHeld(keyCode);
                    } else if (eventType == -119) {
                        blockInput = this.isLocked(keyCode);
                    } else {
                        blockInput = this.isBlocked(keyCode);
                    }
                }
                
                if(!blockInput) {
                    ButtonSlot buttonSlot;
                    // Slot active is set to false on a press and to true on a release or -119.
                    // Keys other than 5 and 6 report only whether they were blocked.
                    if(param == 6) {
                        buttonSlot = buttons[1];
                        ButtonSlot.setActive(!isPressed, buttonSlot);
                        handled = true;
                        break;
                    } else if(param == 5) {
                        buttonSlot = buttons[0];
                        ButtonSlot.setActive(!isPressed, buttonSlot);
                        handled = true;
                        break;
                    }
                }
                
                handled = blockInput;
                break;
            }
            case 3:
                // Param must be a valid slot index. The mode of that slot is passed on as the
                // value.
                handled = handleSlot(param, ((StoreScreen) hrcc.instance.engine).context.slots.slots[param].mode);
                break;
            case 4:

                handled = false;
                break;
            default:
                break;
        }

        return handled;
    }
    
    // Load scene state
    public void loadScene() {
        this.handle = SpriteCache.getSprite(sceneId);
        this.scene = handle.sprite;
    }

    public boolean handleSlot(int slotIndex, int value) {
        boolean handled = true;
        StoreScreen display = (StoreScreen) hrcc.instance.engine;

        // Only slot 0 is handled. It reports handled even when the value is 5 or more and nothing
        // is done.
        switch(slotIndex) {
            case 0:
                if(value < 5) {
                    // The value picks an entry in the codes table for the platform mode. The
                    // router's answer for -67 is not used.
                    Platform.setMode(display.context.codes.codes[value], display.context.platform);
                    isInputHeld(-67);
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
    
    // Bitwise flag checking
    public static boolean hasFlag(int flag, SceneNode node) {
        // True when any bit of flag is set in flagBits.
        if((node.flagBits & flag) != 0) {
            return true;
        }
        return false;
    }

    
    // Resource cleanup
    public void releaseResources() {
        if (manager != null) {
            // The manager is taken off the event queue before the renderer is detached, so it gets
            // no more updates. The manager reference itself is kept.
            hrcc.instance.engine.eventQueue.remove(manager);
        }
        
        // Detach buttons
        buttons[0].control = null;
        buttons[1].control = null;
        if (renderer != null) {
            // Detaching with a null parent takes the renderer out of its container before the
            // reference is dropped.
            Widget.attachTo((ChildContainer) null, renderer);
            this.renderer = null;
        }
        
        if (scene != null) {
            SpriteCache.releaseSprite(handle, ((StoreScreen) hrcc.instance.engine).context.sprites);
            handle = null;
            scene = null;
        }
    }

    public boolean isSceneReady() {
        SpriteSlot slot = this.handle;
        // Returns false before loadScene has run or after releaseResources has cleared the handle.
        if(slot != null && SpriteSlot.isLoaded(slot)) {
            return true;
        }
        return false;
    }

    public boolean isInputHeld(int inputCode) {
        StoreScreen display = (StoreScreen) hrcc.instance.engine;
        // The router's dispatch result is returned unchanged as the answer.
        return display.context.router.dispatch(inputCode);
    }
}
