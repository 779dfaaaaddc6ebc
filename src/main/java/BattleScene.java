/**
 * Builds a list of slots from bundle objects and keeps only the slots whose nameA appears among
 * the store splitter's filters, in filter order. It puts each kept slot's two images on a list
 * item and removes surplus items. When the selected list item is highlighted, it fills two detail
 * texts and rebuilds the action menu from up to two bundle controls, each offered according to app
 * properties. isInputHeld copies the selected slot's nameA into the splitter buffer before it
 * forwards an action that belongs to this menu.
 */
public final class BattleScene extends ViewBase
{
    /**
     * Bundle object 6, set in bindRenderer; attachChannels, updateManager and handleEvent all read
     * it, so bindRenderer must run before them.
     */
    public ListMenu actionMenu;
    /**
     * After attachChannels this is the number of slots that matched a filter, and only the first
     * slotCount elements of entries are meaningful.
     */
    public int slotCount;
    /**
     * Null until attachChannels runs and again after releaseResources.
     */
    public SlotEntry[] entries = null;

    public BattleScene(int labelIndex, int textIndex)
    {
        super(1);
        this.stateId = labelIndex;
        this.flagBits |= 32;
        this.sceneId = textIndex;
        this.animation = new Overlay();
    }

    public final void bindRenderer()
    {
        super.bindRenderer();
        this.actionMenu = (ListMenu) Bundle.getObject(6, this.scene);
    }

    public final void attachChannels()
    {
        super.attachChannels();
        Bundle bundle = this.scene;
        // Each field has a block of four bundle indices starting at 13, 17, 21, 25 and 29, so a
        // count above 4 would read the next field's objects.
        int slotCount = ((Integer) Bundle.getObject(12, bundle)).intValue();
        this.entries = new SlotEntry[slotCount];
        this.slotCount = slotCount;

        // read data
        NullTermString text = new NullTermString(); // empty string
        for(int i = 0; i < slotCount; i++) 
        {
            NullTermString nameA = (NullTermString) Bundle.getObject(13 + i, bundle); // name A for slot
            NullTermString nameB = (NullTermString) Bundle.getObject(17 + i, bundle);
            NullTermString nameC = (NullTermString) Bundle.getObject(21 + i, bundle);
            ImageData imageA = ((FrameSprite) Bundle.getObject(25 + i, bundle)).frame; // image A for slot
            ImageData imageB = ((FrameSprite) Bundle.getObject(29 + i, bundle)).frame; // image B for slot
            // The argument order swaps the names, so entry.nameB holds bundle object 21+i and
            // entry.nameC holds 17+i; for slot 0 these are objects 21 and 17.
            this.entries[i] = new SlotEntry(nameA, text, nameC, text, nameB, imageA, imageB);
        }

        TextSplitter splitter = ((StoreScreen)hrcc.instance.engine).context.splitter;
        NullTermString[] filters = splitter.filters;
        int filterCount = splitter.itemCount;
        SlotEntry[] newList = new SlotEntry[this.slotCount];
        int found = 0;
        // header iterator
        for(int i = 0; i < filterCount; ++i)
        {
            NullTermString nameA = filters[i];
            // A filter that matches no slot is skipped, and the result keeps the filters' order:
            // filters [B, A] with slots [A, B, C] give newList [B, A] and found 2.
            SlotEntry entry = findSlot(this.entries, this.slotCount, nameA, this);
            if(entry != null)
            {
                 newList[found++] = entry; // take record to next verify step
            }
        }

        // second verify step
        for(int i = 0; i < this.slotCount; ++i)
        {
            // Searching newList across slotCount is possible because its unused tail is null and
            // findSlot skips null elements.
            NullTermString title = this.entries[i].nameA;
            SlotEntry entry = findSlot(newList, this.slotCount, title, this);
            // The cleared elements are in the old array, which is then replaced by newList.
            if(entry == null) this.entries[i] = null; // remove dangling reference from this
        }
        this.entries = null;
        this.entries = newList;
        this.slotCount = found;



        ListMenu list = this.model;

        SlotEntry[] slotList = this.entries;
        // From here slotCount is the filtered count, not the count read from bundle object 12.
        slotCount = this.slotCount;
        int totalItems = list.count;
        // totalItems is the larger of the item count and the slot count, so the loop reaches every
        // slot and every surplus item.
        if (slotCount > totalItems) {
            totalItems = slotCount;
        }

        ToggleControl slot;
        FrameSprite imageWidget;

        int removed = 0;

        for(int i = 0; i < totalItems; i++)
        {
            if(i < slotCount)
            {
                // Item i shows slot i: child 0 takes imageA and child 1 takes imageB.
                slot = ListMenu.getItem(i, list);
                imageWidget = (FrameSprite) ChildContainer.childAt(0, slot);
                FrameSprite.setFrame(slotList[i].imageA, imageWidget);

                imageWidget = (FrameSprite) ChildContainer.childAt(1, slot);
                FrameSprite.setFrame(slotList[i].imageB, imageWidget);
            }
            else
            {
                // Removes surplus items from the end; removed counts removals, so the index stays the
                // current last item, for example totalItems 5 and removed 1 gives 3.
                IntText.removeAt(list, totalItems - removed - 1);
                removed++;
            }
        } 

        // The count is set to the number of slots once the surplus items are gone.
        list.count = slotCount;

        Effects.layoutAndSelect(this.actionMenu, 0, 0);
        ViewLayout.layoutChildren(list, this.lastValue, true);

    }

    public final void updateManager()
    {
        // The overlay is shown only while the action menu has at least one item.
        super.updateManager();
        Overlay ui = this.animation;
        Overlay.setShown(this.actionMenu.count > 0, ui);
    }

    public final void releaseResources()
    {
        // References are dropped before the base release; the slotCount loop runs only when
        // entries exists.
        this.actionMenu = null;
        if(this.entries != null) 
        {
            for(int i = 0; i < this.slotCount; i++) 
            {
                this.entries[i] = null;
            }
        }
        this.entries = null;
        this.slotCount = 0;
        super.releaseResources();
    }

    public final boolean handleEvent(Widget ch, int id, int state)
    {
        boolean handled = super.handleEvent(ch, id, state);
        // ToggleControl.setHighlight dispatches -127 with 1 when a control becomes highlighted, so
        // this branch reacts to a newly highlighted item.
        if(id == -127 && state == 1)
        {
            ToggleControl slot;
            SlotEntry entry;
            int selected = this.model.selected;
            if(selected != -1)
            {
                slot = ListMenu.getItem(selected, this.model);
                // Only the highlighted item that is also the list's selected item fills the detail
                // panel.
                if(ch == slot)
                {
                    entry = this.entries[selected];
                    Bundle bundle = this.scene;
                    ToggleControl itemA = (ToggleControl) Bundle.getObject(7, bundle);
                    ToggleControl itemB = (ToggleControl) Bundle.getObject(8, bundle);
                    ListMenu data = this.actionMenu;
                    TextBlock title = (TextBlock)Bundle.getObject(10, bundle);
                    TextBlock.setText(new NullTermString(entry.nameB), title);
                    title = (TextBlock)Bundle.getObject(11, bundle);
                    TextBlock.setText(new NullTermString(entry.nameC), title);
                    
                    // The action menu sits below the title text, 16 per extra line, so a title
                    // with 3 lines puts it at y = 60 + 2*16 = 92.
                    Widget.setPosition((short) 0, (short) (60 + (((TextBlock) Bundle.getObject(10, bundle)).lineCount-1)*16), data);

                    TextSplitter header = ((StoreScreen)hrcc.instance.engine).context.splitter;
                    int code = 0;
                    // Both removals take index 0 because a previous selection inserted itemA first
                    // and itemB after it; visible is used to tell that they are in the menu.
                    if(itemA.visible) IntText.removeAt(data, 0); // remove menu item
                    if(itemB.visible) IntText.removeAt(data, 0); // remove menu item


                    NullTermString nameA = entry.nameA;
                    code = 0;
                    // concat appends nameA to the prefix, so the property key is "MG_BUYURI_"
                    // followed by the slot name. The item gets state -28 only when the splitter
                    // mode is non-zero, isValidState passes and that property holds a valid
                    // string.
                    if(header.mode != 0)
                    {
                        boolean viewable = false;
                        if(TextSplitter.isValidState(header) != false)
                        {
                            NullTermString str1 = StringUtils.toShortArray("MG_BUYURI_");
                            if(GameEngine.isValidString(GameEngine.readAppProperty(NullTermString.concat(nameA.chars, str1))) != false)
                            {
                                viewable = true;
                            }
                        }
                        
                        if(viewable)
                        {
                            ProfileHolder.getInstance();
                            code = -28;
                        }
                    }

                    // The state is stored even when it is 0; isInputHeld compares incoming actions
                    // with these states.
                    itemA.state = (short) code;
                    boolean inserted = false;
                    if(code != 0)
                    {
                        inserted = true;
                        IntText.insertAt(data, itemA, 0);
                    }

                    nameA = entry.nameA;
                    code = 0;
                    // itemB gets -29 when the "MG_CATURI_" property for the name is valid. When it
                    // is not, the item gets -24, except in mode 2, where it is left out with 0.
                    if(header.mode != 0)
                    {
                        boolean viewable = false;
                        if(TextSplitter.isValidState(header) != false)
                        {
                            NullTermString str1 = StringUtils.toShortArray("MG_CATURI_");
                            if(GameEngine.isValidString(GameEngine.readAppProperty(NullTermString.concat(nameA.chars, str1))) != false)
                            {
                                viewable = true;
                            }
                        }
                        
                        if(viewable)
                        {
                            ProfileHolder.getInstance();
                            code = -29;
                        }
                        else if(header.mode == 2)
                        {
                            code = 0;
                        }
                        else
                        {
                            code = -24;
                        }
                    }

                    itemB.state = (short) code;
                    if(code != 0)
                    {
                        // itemB goes after itemA when itemA was inserted, and at the top
                        // otherwise.
                        IntText.insertAt(data, itemB, inserted ? 1 : 0);
                    }

                    ButtonSlot btnSlot = this.buttons[0];

                    if(data.count > 0)
                    {
                        // The first item is selected and highlighted and the second is
                        // unhighlighted, so only one item shows the highlight.
                        ListMenu.setSelection(0, false, false, true, data);

                        // focus first menu item
                        ToggleControl item = ListMenu.getItem(0, data);
                        ToggleControl.setHighlight(true, false, true, item);

                        // unfocus second menu item
                        if(data.count > 1)
                        {
                            item = ListMenu.getItem(1, data);
                            ToggleControl.setHighlight(false, false, true, item);
                        }
                        
                        MenuList.realign(data);
                        
                        Overlay ui = this.animation;

                        item = (ToggleControl) MenuList.itemAt(0, data);
                        Overlay.drawLabel(item, ui);

                        hrcc appHost = hrcc.instance;
                        // The overlay is shown only when the action menu is inside the engine's
                        // current screen.
                        Overlay.setShown(Widget.isDescendantOf(appHost.engine.currentScreen, data), ui);

                        // Button 0's control is enabled and shown only while the menu has items,
                        // and both are turned off in the else branch.
                        ToggleControl.setEnabled(true, btnSlot.control);
                        Widget.setVisible(true, btnSlot.control);
                    }
                    // hide menu if it has no items
                    else
                    {
                        Overlay.setShown(false, this.animation);
                        ToggleControl.setEnabled(false, btnSlot.control);
                        Widget.setVisible(false, btnSlot.control);
                    }
                }
            }
        }
        return handled;
    }

    public final boolean isInputHeld(int action)
    {
        boolean controlled = false;
        Bundle bundle = this.scene;
        ToggleControl controlA = (ToggleControl)Bundle.getObject(7, bundle);
        ToggleControl controlB = (ToggleControl)Bundle.getObject(8, bundle);
        // Action 0 is tested first, so an item left with state 0 never routes here; only -40 and
        // the two item states take the second branch.
        if(action == 0 || (action != -40 && action != controlA.state && action != controlB.state))
        {
            controlled = super.isInputHeld(action);
        }
        else
        {
            // model.selected must be a valid index here, because it indexes entries directly.
            SlotEntry entry = this.entries[this.model.selected];
            StoreScreen screen = (StoreScreen)hrcc.instance.engine;
            TextSplitter splitter = screen.context.splitter;
            // The slot name goes into the splitter buffer before the action is forwarded, and the
            // forwarded value is the state of the action menu's selected item.
            NullTermString.copyTo(entry.nameA, splitter.buffer);
            if(this.actionMenu.count > 0)
            {
                controlled = super.isInputHeld(ListMenu.getItem(this.actionMenu.selected, this.actionMenu).state);
            }
        }
        return controlled;
    }

    /**
     * Linear scan of the first count elements that skips null ones and returns the first entry
     * whose nameA has equal content, or null when none matches.
     */
    private static SlotEntry findSlot(SlotEntry[] entries, int count, NullTermString nameA, BattleScene scene) 
    {
        for(int i = 0; i < count; i++) 
        {
            SlotEntry entry = entries[i];
            if((entry != null) && (NullTermString.contentEquals(nameA, entry.nameA))) 
            {
                return entry;
            }
        }
        return null;
    }
}
