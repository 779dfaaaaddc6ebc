/**
 * Poker hand screen: keeps five per-card meters, markers and animations in step with the PokerGame
 * model, and switches the two output panels.
 */
public final class GameScreen2 extends Screen
{
    public PokerGame model;
    public SpriteSlot context;
    public SpriteSlot root;
    public ChildContainer view;
    public SlotSet registry;
    public Board[] meters;
    public SpriteLayer[] icons;
    public FrameSprite[] states;
    public NullTermString[] labels;
    public ScrollBinding[] players;
    public Group[] sounds;
    public ChildContainer[] bars;
    public PathInterpolator[] slots;
    public PathInterpolator[] links;
    public PathInterpolator[] items;
    public TextScroller scroller;
    public ScrollBinding[] outputs;
    public ScrollBinding panel;

    /**
     * The control at index 14 is inserted only while state3 is 2 and the model is clamped; index
     * 13 is always inserted after it at position 0, so it ends up first.
     */
    public final void fill(MenuList ctrl)
    {
        Bundle bundle = context.sprite;
        if ((model.state3 == 2) && model.isClamped())
        {
            IntText.insertAt(ctrl, (ToggleControl)Bundle.getObject(14, bundle), 0);
        }
        IntText.insertAt(ctrl, (ToggleControl)Bundle.getObject(13, bundle), 0);
    }

    /**
     * Event 1 with key 1 switches to panel 2 and counts as handled without reaching the base
     * screen.
     */
    public final boolean handleEvent(Widget ref, int evt, int key)
    {
        boolean fired = false;
        if ((evt == 1) && (key == 1))
        {
            showPanel(2, this);
            fired = true;
        }
        if (!fired && (!super.handleEvent(ref, evt, key)))
        {
            return false;
        }
        return true;
    }

    public final TimedState getModel()
    {
        return model;
    }

    /**
     * Teardown order: detach the view, stop the scroller and bindings, dispose meters in reverse,
     * then clear the slot set before dropping the array references.
     */
    public final void dispose()
    {
        Widget.attachTo(null, view);
        view = null;

        if (scroller != null)
        {
            TextScroller.reset(scroller);
            scroller = null;
        }
        if (panel != null)
        {
            ScrollBinding.clearBinding(panel);
            panel = null;
        }
        // A sounds entry is cleared only where its player binding exists; sounds[0] is never
        // assigned in init.
        for (int i = 0; i < players.length; ++i)
        {
            if (players[i] != null)
            {
                sounds[i] = null;
                ScrollBinding.clearBinding(players[i]);
                players[i] = null;
            }
        }
        // Meters are disposed and detached before registry slots are cleared, since each Board was
        // built on that registry.
        for (int i = meters.length - 1; i >= 0; --i)
        {
            if (meters[i] != null)
            {
                Board.dispose(meters[i]);
                Widget.attachTo(null, meters[i]);
                meters[i] = null;
            }
        }
        // Meters are already null here, so the following loop clears nothing further.
        SlotSet.clearSlots(registry);

        for (int i = 0; i < meters.length; ++i)
        {
            meters[i] = null;
        }
        for (int i = 0; i < icons.length; ++i)
        {
            icons[i] = null;
        }
        for (int i = 0; i < states.length; ++i)
        {
            states[i] = null;
        }
        for (int i = 0; i < labels.length; ++i)
        {
            labels[i] = null;
        }
        for (int i = 0; i < bars.length; ++i)
        {
            bars[i] = null;
        }
        for (int i = 0; i < slots.length; ++i)
        {
            slots[i] = null;
        }
        for (int i = 0; i < links.length; ++i)
        {
            links[i] = null;
        }
        for (int i = 0; i < items.length; ++i)
        {
            items[i] = null;
        }
        // outputs[0] is never created, so the null check skips it.
        for (int i = 0; i < outputs.length; ++i)
        {
            if (outputs[i] != null)
            {
                ScrollBinding.clearBinding(outputs[i]);
                outputs[i] = null;
            }
        }
        super.dispose();
    }

    /**
     * Per-frame sync with the model; all per-card loops assume exactly five cards (indices 0 to
     * 4).
     */
    public final void update()
    {
        super.update();
        Level state = model.hand;
        for (int i = 4; i >= 0; --i)
        {
            Board meter = meters[i];
            int value = state.values[i];
            // Writes and re-clips only on change; the card value is narrowed to short.
            if (meter.flags != value)
            {
                meter.flags = (short)value;
                Widget.refreshClip(meter);
            }
        }
        // While a transition is open the scroller is rewound, removed and hidden; otherwise
        // its text follows state3.
        if (Screen.isActive(this))
        {
            scroller.state = 0;
            hrcc.instance.engine.eventQueue.remove(scroller);
            Widget.setVisible(false, scroller.view);
        }
        else
        {
            int state3 = model.state3;
            NullTermString text = null;
            NullTermString msg = null;
            boolean active = model.hasTimer();
            // state3 up to 7 shows label 16 plus a payout line; 8 shows label 17; 9 to 15 show
            // only the payout; 16 shows a result label.
            if (state3 <= 7)
            {
                text = new NullTermString(labels[16]);
                msg = IntText.appendValue(new NullTermString(labels[1]), (short)37, PokerGame.getPayout(GameSession.getLevel(model.context)));
            }
            else if (state3 == 8)
            {
                text = new NullTermString(labels[17]);
            }
            else if (state3 <= 15)
            {
                text = IntText.appendValue(new NullTermString(labels[1]), (short)37, PokerGame.getPayout(GameSession.getLevel(model.context)));
            }
            else if (state3 == 16)
            {
                // With a timer, hand level L picks label L + 6 (level 2 gives label 8); without
                // one, label 5 is used. Labels hold 18 entries, so L must stay at most 11.
                int index = model.hand.level;
                if (active)
                {
                    index += 6;
                }
                else
                {
                    index = 5;
                }
                text = new NullTermString(labels[index]);
            }
            // Scroller flags are 3 while a timer runs, 2 otherwise.
            scroller.flags = (active) ? 3 : 2;
            TextScroller.setText(text, msg, scroller);
        }
        // State 9 highlights before showing players[3]; state 8 hides players[3] first and then
        // refreshes the highlight and markers.
        switch (model.state3)
        {
            case 1: 
                ScrollBinding.resetOffset(-1, players[0]);
                break;
            case 9:
                updateHighlight(this);
                ScrollBinding.setOffset(-1, players[3]);
                break;
            case 8:
                ScrollBinding.resetOffset(-1, players[3]);
                updateHighlight(this);
                updateSlots(icons, this);
                break;
            default:
                updateSlots(icons, this);
                break;
        }
        if (model.state3 == 1)
        {
            ScrollBinding.resetOffset(-1, panel);
            ScrollBinding.setOffset(0, panel);
        }
        else if (model.state == 7)
        {
            int offset;
            if (model.isReady())
            {
                // Offsets step up with progress: ready gives 1720, elapsed of 200 or more gives
                // 1480, a running timer gives 1240, otherwise 0.
                offset = 1480 + 240;
            }
            else if (model.elapsed >= 200)
            {
                offset = 1480;
            }
            else if (model.hasTimer())
            {
                offset = 1240;
            }
            else
            {
                offset = 0;
            }
            panel.maxOffset = offset;
            ScrollBinding.resetOffset(-1, panel);
        }
        updateSlots(states, this);

        PokerGame game = model;
        int state4 = game.state;
        if (state4 == 6)
        {
            Level hand = model.hand;
            int flags = 0;
            // The animation group is emptied first so cards from a previous hand are not queued
            // twice.
            Group.removeAll(players[2].controller);

            // Queue the link and item animations of every card whose value has bit 0x400 set
            for (int i = 4; i >= 0; --i)
            {
                if ((hand.values[i] & 0x0400) != 0)
                {
                    sounds[2].add(links[i]);
                    sounds[2].add(items[i]);
                    flags = 1;
                }
            }

            // Offset 0 plays the queued animations; with no card flagged, 3000 skips to the end of
            // the 3000 span.
            ScrollBinding.resetOffset((flags != 0) ? 0 : 3000, players[2]);

            if (game.hasTimer())
            {
                showPanel(1, this);
            }
        }
        else if (state4 == 8)
        {
            // Key 0, as at the end of a card animation: the game screen steps the model on.
            handleEvent(null, 1, 0);
        }
        else if (state4 == 5)
        {
            state4 = game.state3;
            if (state4 == 1 || state4 == 10)
            {
                refreshEntries(true, this);
            }
            else if (state4 == 9 || state4 == 17)
            {
                refreshEntries(false, this);
            }
            else if (state4 >= 3 && state4 <= 7)
            {
                // state3 values 3 to 7 map to meters 0 to 4 (5 selects meter 2), restarting that
                // meter's animation from tick 0.
                Board meter = meters[state4 - 3];
                meter.ticks = 0;
                hrcc.instance.engine.eventQueue.add(meter);
            }
            else if (state4 >= 11 && state4 <= 15)
            {
                // state3 values 11 to 15 map to cards 0 to 4; held cards are not animated and
                // dispatch event 2 instead.
                int index = state4 - 11;
                if (!PokerGame.isHeld(index, game))
                {
                    Board meter = meters[index];
                    meter.ticks = 0;
                    hrcc.instance.engine.eventQueue.add(meter);
                }
                else
                {
                    Widget.dispatchEvent(null, 2, 0, this);
                }
            }
        }
    }

    public final void close()
    {
        super.close();
        showPanel(2, this);
    }

    /**
     * Bundle indices are fixed: 3-7 icons, 8-12 states, 16-20 slots, 21-25 bars, 27-31 links,
     * 33-37 items, 42-59 labels, 61-66 panel and outputs.
     */
    public final void open()
    {
        super.open();
        Bundle bundle = context.sprite;

        view = (ChildContainer)Bundle.getObject(0, bundle);
        Widget.attachTo(this, view);
        Widget ref = view;
        ChildContainer.moveToHead(ref, ref.parent);
        Widget.refreshClip(ref);

        SlotSet.loadSlots(root, registry);

        Widget subItem;
        Group group;
        for (int i = 4; i >= 0; --i)
        {
            icons[i] = (SpriteLayer)Bundle.getObject(3 + i, bundle);
            states[i] = (FrameSprite)Bundle.getObject(8 + i, bundle);
            bars[i] = (ChildContainer)Bundle.getObject(21 + i, bundle);
            slots[i] = (PathInterpolator)Bundle.getObject(16 + i, bundle);
            links[i] = (PathInterpolator)Bundle.getObject(27 + i, bundle);
            items[i] = (PathInterpolator)Bundle.getObject(33 + i, bundle);
        }
        for (int i = 0; i < 18; ++i)
        {
            labels[i] = (NullTermString)Bundle.getObject(42 + i, bundle);
        }
        // Each meter is sized to its bar and bound to the link animation, which also drives
        // property 102 of the link target.
        for (int i = 4; i >= 0; --i)
        {
            Board item = new Board(registry);
            Widget.setSize(bars[i].width, bars[i].height, item);
            Widget.attachTo(bars[i], item);
            Motion.bind(links[i].target, 102, links[i]);
            Motion.bind(item, links[i].property, links[i]);
            meters[i] = item;
        }
        scroller = new TextScroller((TextBlock)Bundle.getObject(1, bundle), 2, 100);

        group = (Group)Bundle.getObject(38, bundle);
        players[0] = new ScrollBinding(group, 1100);
        group = (Group)Bundle.getObject(15, bundle);
        sounds[1] = group;
        players[1] = new ScrollBinding(group, 1100);
        {
            players[1].owner = this;
            players[1].slotIndex = 0;
        }
        group = (Group)Bundle.getObject(26, bundle);
        sounds[2] = group;
        players[2] = new ScrollBinding(group, 3000);
        {
            players[2].owner = this;
            players[2].slotIndex = 0;
        }
        group = (Group)Bundle.getObject(32, bundle);
        sounds[3] = group;
        players[3] = new ScrollBinding(group);
        {
            players[3].owner = this;
            players[3].slotIndex = 0;
        }
        group = (Group)Bundle.getObject(61, bundle);
        // Sprites 62 to 64 are bound to the first three children of group 61, so that group must
        // hold at least three PathInterpolators.
        for (int i = 0; i < 3; ++i)
        {
            subItem = (SpriteLayer)Bundle.getObject(62 + i, bundle);
            Motion motion = (PathInterpolator)group.children.elementAt(i);
            Motion.bind(subItem, motion.property, motion);
        }
        panel = new ScrollBinding(group);
        // Only outputs[1] and [2] are built, from bundle indices 65 and 66; showPanel relies on
        // exactly these two.
        for (int i = 1; i < 3; ++i)
        {
            group = (Group)Bundle.getObject(65 + i - 1, bundle);
            outputs[i] = new ScrollBinding(group);
        }
        outputs[1].maxOffset = 8000;
        outputs[1].owner = this;
        outputs[1].slotIndex = 1;

    }

    public GameScreen2(TimedState state, Bundle bundle, SpriteSlot ctx, SpriteSlot slot)
    {
        super(bundle);
        meters = null;
        icons = null;
        states = null;
        labels = null;
        players = null;
        sounds = null;
        bars = null;
        slots = null;
        items = null;
        links = null;
        outputs = null;
        model = (PokerGame)state;
        context = ctx;
        root = slot;
        registry = new SlotSet();
        meters = new Board[5];
        icons = new SpriteLayer[5];
        states = new FrameSprite[5];
        labels = new NullTermString[18];
        players = new ScrollBinding[4];
        sounds = new Group[4];
        bars = new ChildContainer[5];
        slots = new PathInterpolator[5];
        links = new PathInterpolator[5];
        items = new PathInterpolator[5];
        outputs = new ScrollBinding[3];
    }
    /**
     * Shows the output whose index matches and pushes the other to offset 2000; index must be 1 or
     * 2 to show one.
     */
    private static void showPanel(int index, GameScreen2 screen)
    {
        for (int i = 1; i < 3; ++i)
        {
            ScrollBinding group = screen.outputs[i];
            if (i == index)
            {
                ScrollBinding.resetOffset(-1, group);
            }
            else
            {
                ScrollBinding.setOffset(2000, group);
            }
        }
    }

    /**
     * Each of the five widgets is visible exactly when its card is held.
     */
    private static void updateSlots(Widget[] slots, GameScreen2 screen)
    {
        PokerGame main = screen.model;
        for (int i = 4; i >= 0; --i)
        {
            Widget.setVisible(PokerGame.isHeld(i, main), slots[i]);
        }
    }

    /**
     * Non-held cards are packed into the first slot animations in card order; reset first moves
     * each such bar to y 35.
     */
    private static void refreshEntries(boolean reset, GameScreen2 screen)
    {
        int count = 0;
        ScrollBinding group = screen.players[1];
        Group.removeAll(group.controller);

        PokerGame main = screen.model;
        for (int i = 0; i < 5; ++i)
        {
            if (!PokerGame.isHeld(i, main))
            {
                if (reset)
                {
                    Widget.setPosition(screen.bars[i].posX, (short)35, screen.bars[i]);
                }
                Motion.bind(screen.bars[i], screen.slots[count].property, screen.slots[count]);
                screen.sounds[1].add(screen.slots[count]);
                ++count;
            }
        }
        // Span scales with the count: 3 free cards give 3 * 1100 / 5 = 660.
        group.maxOffset = (count * 1100) / 5;
        ScrollBinding.resetOffset(-1, group);
    }

    /**
     * players[3] is shown once if any card is held; the loop stops at the first held card.
     */
    private static void updateHighlight(GameScreen2 screen)
    {
        PokerGame main = screen.model;
        for (int i = 4; i >= 0; --i)
        {
            if (PokerGame.isHeld(i, main))
            {
                ScrollBinding.setOffset(-1, screen.players[3]);
                break;
            }
        }
    }
}
