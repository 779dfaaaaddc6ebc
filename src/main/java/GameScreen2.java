/**
 * Poker hand screen: keeps five cards, their markers and animations in step with the PokerGame
 * model, and switches the two output panels.
 */
public final class GameScreen2 extends Screen
{
    public PokerGame model;
    public SpriteSlot resources;
    public SpriteSlot cardImages;
    public ChildContainer view;
    public SlotSet cardAtlases;
    public Board[] cards;
    public SpriteLayer[] heldMarkers;
    public FrameSprite[] heldOverlays;
    public NullTermString[] labels;
    public ScrollBinding[] animations;
    public Group[] animGroups;
    public ChildContainer[] cardSlots;
    public PathInterpolator[] dealPaths;
    public PathInterpolator[] blinkPaths;
    public PathInterpolator[] framePaths;
    public TextScroller scroller;
    public ScrollBinding[] panels;
    public ScrollBinding winLights;

    /**
     * The control at index 14 is inserted only while step is 2 and the model is clamped; index
     * 13 is always inserted after it at position 0, so it ends up first.
     */
    public final void fill(MenuList ctrl)
    {
        Bundle bundle = resources.sprite;
        if ((model.step == 2) && model.isClamped())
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
     * Teardown order: detach the view, stop the scroller and bindings, dispose cards in reverse,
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
        if (winLights != null)
        {
            ScrollBinding.clearBinding(winLights);
            winLights = null;
        }
        // An animGroups entry is cleared only where its animation binding exists; animGroups[0] is
        // never assigned in init.
        for (int i = 0; i < animations.length; ++i)
        {
            if (animations[i] != null)
            {
                animGroups[i] = null;
                ScrollBinding.clearBinding(animations[i]);
                animations[i] = null;
            }
        }
        // Cards are disposed and detached before the atlases in cardAtlases are cleared, since each
        // Board was built on that set.
        for (int i = cards.length - 1; i >= 0; --i)
        {
            if (cards[i] != null)
            {
                Board.dispose(cards[i]);
                Widget.attachTo(null, cards[i]);
                cards[i] = null;
            }
        }
        // Cards are already null here, so the following loop clears nothing further.
        SlotSet.clearSlots(cardAtlases);

        for (int i = 0; i < cards.length; ++i)
        {
            cards[i] = null;
        }
        for (int i = 0; i < heldMarkers.length; ++i)
        {
            heldMarkers[i] = null;
        }
        for (int i = 0; i < heldOverlays.length; ++i)
        {
            heldOverlays[i] = null;
        }
        for (int i = 0; i < labels.length; ++i)
        {
            labels[i] = null;
        }
        for (int i = 0; i < cardSlots.length; ++i)
        {
            cardSlots[i] = null;
        }
        for (int i = 0; i < dealPaths.length; ++i)
        {
            dealPaths[i] = null;
        }
        for (int i = 0; i < blinkPaths.length; ++i)
        {
            blinkPaths[i] = null;
        }
        for (int i = 0; i < framePaths.length; ++i)
        {
            framePaths[i] = null;
        }
        // panels[0] is never created, so the null check skips it.
        for (int i = 0; i < panels.length; ++i)
        {
            if (panels[i] != null)
            {
                ScrollBinding.clearBinding(panels[i]);
                panels[i] = null;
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
            Board meter = cards[i];
            int value = state.cards[i];
            // Writes and re-clips only on change; the card value is narrowed to short.
            if (meter.flags != value)
            {
                meter.flags = (short)value;
                Widget.refreshClip(meter);
            }
        }
        // While a transition is open the scroller is rewound, removed and hidden; otherwise
        // its text follows step.
        if (Screen.isActive(this))
        {
            scroller.state = 0;
            hrcc.instance.engine.eventQueue.remove(scroller);
            Widget.setVisible(false, scroller.view);
        }
        else
        {
            int step = model.step;
            NullTermString text = null;
            NullTermString msg = null;
            boolean active = model.hasWon();
            // step up to 7 shows label 16 plus a payout line; 8 shows label 17; 9 to 15 show
            // only the payout; 16 shows a result label.
            if (step <= 7)
            {
                text = new NullTermString(labels[16]);
                msg = IntText.appendValue(new NullTermString(labels[1]), (short)37, PokerGame.getPayout(GameSession.getTier(model.context)));
            }
            else if (step == 8)
            {
                text = new NullTermString(labels[17]);
            }
            else if (step <= 15)
            {
                text = IntText.appendValue(new NullTermString(labels[1]), (short)37, PokerGame.getPayout(GameSession.getTier(model.context)));
            }
            else if (step == 16)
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
        // State 9 highlights before showing animations[3]; state 8 hides animations[3] first and
        // then refreshes the highlight and markers.
        switch (model.step)
        {
            case 1: 
                ScrollBinding.resetOffset(-1, animations[0]);
                break;
            case 9:
                updateHighlight(this);
                ScrollBinding.setOffset(-1, animations[3]);
                break;
            case 8:
                ScrollBinding.resetOffset(-1, animations[3]);
                updateHighlight(this);
                showWhereHeld(heldMarkers, this);
                break;
            default:
                showWhereHeld(heldMarkers, this);
                break;
        }
        if (model.step == 1)
        {
            ScrollBinding.resetOffset(-1, winLights);
            ScrollBinding.setOffset(0, winLights);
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
            else if (model.roundWin >= 200)
            {
                offset = 1480;
            }
            else if (model.hasWon())
            {
                offset = 1240;
            }
            else
            {
                offset = 0;
            }
            winLights.maxOffset = offset;
            ScrollBinding.resetOffset(-1, winLights);
        }
        showWhereHeld(heldOverlays, this);

        PokerGame game = model;
        int state4 = game.state;
        if (state4 == 6)
        {
            Level hand = model.hand;
            int flags = 0;
            // The animation group is emptied first so cards from a previous hand are not queued
            // twice.
            Group.removeAll(animations[2].controller);

            // Queue the blink and frame animations of every card whose value has bit 0x400 set
            for (int i = 4; i >= 0; --i)
            {
                if ((hand.cards[i] & 0x0400) != 0)
                {
                    animGroups[2].add(blinkPaths[i]);
                    animGroups[2].add(framePaths[i]);
                    flags = 1;
                }
            }

            // Offset 0 plays the queued animations; with no card flagged, 3000 skips to the end of
            // the 3000 span.
            ScrollBinding.resetOffset((flags != 0) ? 0 : 3000, animations[2]);

            if (game.hasWon())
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
            state4 = game.step;
            if (state4 == 1 || state4 == 10)
            {
                startSlides(true, this);
            }
            else if (state4 == 9 || state4 == 17)
            {
                startSlides(false, this);
            }
            else if (state4 >= 3 && state4 <= 7)
            {
                // step values 3 to 7 map to cards 0 to 4 (5 selects card 2), restarting that
                // card's animation from tick 0.
                Board meter = cards[state4 - 3];
                meter.ticks = 0;
                hrcc.instance.engine.eventQueue.add(meter);
            }
            else if (state4 >= 11 && state4 <= 15)
            {
                // step values 11 to 15 map to cards 0 to 4; held cards are not animated and
                // dispatch event 2 instead.
                int index = state4 - 11;
                if (!PokerGame.isHeld(index, game))
                {
                    Board meter = cards[index];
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
     * Bundle indices are fixed: 3-7 heldMarkers, 8-12 heldOverlays, 16-20 dealPaths, 21-25
     * cardSlots, 27-31 blinkPaths, 33-37 framePaths, 42-59 labels, 61-66 winLights and panels.
     */
    public final void open()
    {
        super.open();
        Bundle bundle = resources.sprite;

        view = (ChildContainer)Bundle.getObject(0, bundle);
        Widget.attachTo(this, view);
        Widget ref = view;
        ChildContainer.moveToHead(ref, ref.parent);
        Widget.refreshClip(ref);

        SlotSet.loadSlots(cardImages, cardAtlases);

        Widget subItem;
        Group group;
        for (int i = 4; i >= 0; --i)
        {
            heldMarkers[i] = (SpriteLayer)Bundle.getObject(3 + i, bundle);
            heldOverlays[i] = (FrameSprite)Bundle.getObject(8 + i, bundle);
            cardSlots[i] = (ChildContainer)Bundle.getObject(21 + i, bundle);
            dealPaths[i] = (PathInterpolator)Bundle.getObject(16 + i, bundle);
            blinkPaths[i] = (PathInterpolator)Bundle.getObject(27 + i, bundle);
            framePaths[i] = (PathInterpolator)Bundle.getObject(33 + i, bundle);
        }
        for (int i = 0; i < 18; ++i)
        {
            labels[i] = (NullTermString)Bundle.getObject(42 + i, bundle);
        }
        // Each card is sized to its slot and bound to its blink path, which also drives
        // property 102 of the path's target.
        for (int i = 4; i >= 0; --i)
        {
            Board item = new Board(cardAtlases);
            Widget.setSize(cardSlots[i].width, cardSlots[i].height, item);
            Widget.attachTo(cardSlots[i], item);
            Motion.bind(blinkPaths[i].target, 102, blinkPaths[i]);
            Motion.bind(item, blinkPaths[i].property, blinkPaths[i]);
            cards[i] = item;
        }
        scroller = new TextScroller((TextBlock)Bundle.getObject(1, bundle), 2, 100);

        group = (Group)Bundle.getObject(38, bundle);
        animations[0] = new ScrollBinding(group, 1100);
        group = (Group)Bundle.getObject(15, bundle);
        animGroups[1] = group;
        animations[1] = new ScrollBinding(group, 1100);
        {
            animations[1].owner = this;
            animations[1].slotIndex = 0;
        }
        group = (Group)Bundle.getObject(26, bundle);
        animGroups[2] = group;
        animations[2] = new ScrollBinding(group, 3000);
        {
            animations[2].owner = this;
            animations[2].slotIndex = 0;
        }
        group = (Group)Bundle.getObject(32, bundle);
        animGroups[3] = group;
        animations[3] = new ScrollBinding(group);
        {
            animations[3].owner = this;
            animations[3].slotIndex = 0;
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
        winLights = new ScrollBinding(group);
        // Only panels[1] and [2] are built, from bundle indices 65 and 66; showPanel relies on
        // exactly these two.
        for (int i = 1; i < 3; ++i)
        {
            group = (Group)Bundle.getObject(65 + i - 1, bundle);
            panels[i] = new ScrollBinding(group);
        }
        panels[1].maxOffset = 8000;
        panels[1].owner = this;
        panels[1].slotIndex = 1;

    }

    public GameScreen2(TimedState state, Bundle bundle, SpriteSlot ctx, SpriteSlot slot)
    {
        super(bundle);
        cards = null;
        heldMarkers = null;
        heldOverlays = null;
        labels = null;
        animations = null;
        animGroups = null;
        cardSlots = null;
        dealPaths = null;
        framePaths = null;
        blinkPaths = null;
        panels = null;
        model = (PokerGame)state;
        resources = ctx;
        cardImages = slot;
        cardAtlases = new SlotSet();
        cards = new Board[5];
        heldMarkers = new SpriteLayer[5];
        heldOverlays = new FrameSprite[5];
        labels = new NullTermString[18];
        animations = new ScrollBinding[4];
        animGroups = new Group[4];
        cardSlots = new ChildContainer[5];
        dealPaths = new PathInterpolator[5];
        blinkPaths = new PathInterpolator[5];
        framePaths = new PathInterpolator[5];
        panels = new ScrollBinding[3];
    }
    /**
     * Shows the output whose index matches and pushes the other to offset 2000; index must be 1 or
     * 2 to show one.
     */
    private static void showPanel(int index, GameScreen2 screen)
    {
        for (int i = 1; i < 3; ++i)
        {
            ScrollBinding group = screen.panels[i];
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
    private static void showWhereHeld(Widget[] markers, GameScreen2 screen)
    {
        PokerGame game = screen.model;
        for (int i = 4; i >= 0; --i)
        {
            Widget.setVisible(PokerGame.isHeld(i, game), markers[i]);
        }
    }

    /**
     * Non-held cards are packed into the first slide paths in card order; reset first moves
     * each such card slot to y 35.
     */
    private static void startSlides(boolean reset, GameScreen2 screen)
    {
        int count = 0;
        ScrollBinding group = screen.animations[1];
        Group.removeAll(group.controller);

        PokerGame game = screen.model;
        for (int i = 0; i < 5; ++i)
        {
            if (!PokerGame.isHeld(i, game))
            {
                if (reset)
                {
                    Widget.setPosition(screen.cardSlots[i].posX, (short)35, screen.cardSlots[i]);
                }
                Motion.bind(screen.cardSlots[i], screen.dealPaths[count].property, screen.dealPaths[count]);
                screen.animGroups[1].add(screen.dealPaths[count]);
                ++count;
            }
        }
        // Span scales with the count: 3 free cards give 3 * 1100 / 5 = 660.
        group.maxOffset = (count * 1100) / 5;
        ScrollBinding.resetOffset(-1, group);
    }

    /**
     * animations[3] is shown once if any card is held; the loop stops at the first held card.
     */
    private static void updateHighlight(GameScreen2 screen)
    {
        PokerGame game = screen.model;
        for (int i = 4; i >= 0; --i)
        {
            if (PokerGame.isHeld(i, game))
            {
                ScrollBinding.setOffset(-1, screen.animations[3]);
                break;
            }
        }
    }
}
