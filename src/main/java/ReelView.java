// Slot machine screen: reel sprites, payline lamps and status text.
public final class ReelView extends Screen {

    // background container, bundle item 0
    public ChildContainer background;

    // payline lamps 0..4
    public ScrollBinding lineLamps[];

    // 9 reel symbol sprites (3 reels x 3 rows)
    public SpriteLayer symbolSprites[];

    // animators of the 9 reel cells
    public PathInterpolator reelAnimators[];

    // spin animation buffers, one per reel cell
    public short[][] symbolRows;

    public int lastLineCount;                      // previous line count, used to reset the trailing lamp

    // lamps highlighted by phase, bundle items 19..21
    public ScrollBinding phaseLamps[];

    /**
     * Bound to this screen at slot 2 in state 6; its max offset is 1400 on a win and 0 otherwise.
     */
    public ScrollBinding creditLamp;

    /**
     * Drives group 46, whose first three motions animate layers 47..49; update sets its max offset
     * from the round result in state 7.
     */
    public ScrollBinding winLamps;

    public NullTermString statusTexts[] = null;               // status texts, bundle items 37..44

    public SpriteSlot resources;                         // resource bundle holder

    public TextScroller statusView;                      // status text

    public ScrollBinding spinPanel;                      // drives the spin animation

    public ReelGame game;                            // model

    public final void open()
    {
        super.open();
        // Every piece below comes from this bundle by fixed item index.
        Bundle resource = this.resources.sprite;

        this.background = (ChildContainer)Bundle.getObject(0, resource);

        // Payline lamps come from items 14..18.
        for(int n = 0; n < 5; n++)
        {
            Group item = (Group)Bundle.getObject(14 + n, resource);
            this.lineLamps[n] = new ScrollBinding(item, 1650);
        }

        // Symbol sprites come from items 5..13 and their animators from items 25..33, in the same
        // index order.
        for(int reel = 0; reel < 3; reel++)
        {
            for(int row = 0; row < 3; row++)
            {
                int n = reel * 3 + row;
                this.symbolSprites[n] = (SpriteLayer)Bundle.getObject(5 + n, resource);
                this.reelAnimators[n] = (PathInterpolator)Bundle.getObject(25 + n, resource);
            }

        }

        {
            TextBlock outText = (TextBlock)Bundle.getObject(2, resource);
            this.statusView = new TextScroller(outText, 2, 100);

            // Items 37..44 fill the eight status texts that update picks by phase.
            for(int n = 0; n < 8; n++)
                this.statusTexts[n] = (NullTermString)Bundle.getObject(37 + n, resource);

            // The spin panel is bound to this screen at slot 0; update sets its max offset to the
            // end of the longest reel animation.
            ScrollBinding panel = new ScrollBinding((Group)Bundle.getObject(1, resource));
            this.spinPanel = panel;
            panel.owner = this;
            panel.slotIndex = 0;

            this.creditLamp = new ScrollBinding(new Group());

            Group group = (Group)Bundle.getObject(46, resource);
            // Each of the first three motions of group 46 is bound to one of layers 47..49 on the
            // motion's own property.
            for(int n = 0; n < 3; n++)
            {
                SpriteLayer layer = (SpriteLayer)Bundle.getObject(47 + n, resource);
                Motion motion = (PathInterpolator)group.children.elementAt(n);
                Motion.bind(layer, motion.property, motion);
            }

            this.winLamps = new ScrollBinding(group);

            for(int n = 0; n < 3; n++)
            {
                // Phase lamps come from items 19..21 and are switched by setLamps.
                Group lampGroup = (Group)Bundle.getObject(19 + n, resource);
                this.phaseLamps[n] = new ScrollBinding(lampGroup);
            }

            return;
        }
    }

    public final void close()
    {
        super.close();

        // After the base close, the background is attached again, moved to the head of its
        // parent's children and its clip refreshed.
        Widget.attachTo(this, this.background);
        Widget node = this.background;
        ChildContainer.moveToHead(node, node.parent);
        Widget.refreshClip(node);
    }

    private static void setLamps(int selected, ReelView self)
    {
        // Only the selected lamp is restarted with resetOffset; the other two get setOffset(-1).
        // An index outside 0..2 treats all three the same way.
        for(int n = 0; n < 3; n++)
        {
            if(n != selected)
                ScrollBinding.setOffset(-1, self.phaseLamps[n]);
            else
                ScrollBinding.resetOffset(-1, self.phaseLamps[n]);
        }

    }

    public final void update()
    {
        super.update();
        ReelGame game = this.game;
        int lineCount = ReelGame.getLineCount(game);
        boolean activate;

        // In phases 0..2 the lamps show the line count; later phases show winMask.
        switch(game.phase)
        {
        default:
            activate = true;
            break;
        case 0:
        case 1:
        case 2:
            activate = false;
            break;
        }
        if(activate)
        {
            int gameState = game.state;
            // A lamp on a paying line restarts at 250; each other lamp is reset and set to offset
            // 0.
            for(int i = 0; i < 5; i++)
                if((game.winMask & 1 << i) != 0)
                {
                    ScrollBinding.resetOffset(250, this.lineLamps[i]);
                } else
                {
                    ScrollBinding.resetOffset(-1, this.lineLamps[i]);
                    ScrollBinding.setOffset(0, this.lineLamps[i]);
                }
            if(gameState == 6)
            {
                int maxOffset;
                if(game.hasWon())
                    maxOffset = 1400;
                else
                    maxOffset = 0;
                ScrollBinding panel = this.creditLamp;
                panel.owner = null;
                panel.slotIndex = -1;
                panel.owner = this;
                panel.slotIndex = 2;
                panel.maxOffset = maxOffset;
                ScrollBinding.resetOffset(-1, panel);
            }
        } else
        {
            ScrollBinding lamp;
            // Lamps below the line count get offset 1650 and the rest get 0, so 3 lines light
            // lamps 0..2.
            for(int i = 0; i < 5; i++)
            {
                ScrollBinding.resetOffset(-1, this.lineLamps[i]);
                ScrollBinding lineLamp = this.lineLamps[i];
                int maxOffset;
                if(i < lineCount)
                    maxOffset = 1650;
                else
                    maxOffset = 0;
                ScrollBinding.setOffset(maxOffset, lineLamp);
            }

            // When lines were added, only the highest lamp restarts from 0: going from 2 to 4
            // lines restarts lamp 3 alone.
            if(lineCount > this.lastLineCount)
            {
                ScrollBinding[] lamps = this.lineLamps;
                lamp = lamps[lineCount - 1];
                ScrollBinding.setOffset(0, lamp);
                ScrollBinding.resetOffset(-1, this.lineLamps[lineCount - 1]);
            }
            this.lastLineCount = lineCount;
        }
        // Phase 2 rewinds the win lamps to 0. Otherwise, in state 7, they run to an offset chosen
        // by the strongest result.
        if(this.game.phase == 2)
        {
            ScrollBinding panel = this.winLamps;
            ScrollBinding.resetOffset(-1, panel);
            ScrollBinding bonus = panel;
            ScrollBinding.setOffset(0, bonus);
        } else
        if(this.game.state == 7)
        {
            ReelGame model = this.game;
            int maxOffset;
            // Priority order: ready with the jackpot 1720, a roundWin of 150 or more 1480, any win
            // 1240, otherwise 0.
            if(model.isReady())
                maxOffset = 1720;
            else
            if(model.roundWin >= 150)
                maxOffset = 1480;
            else
            if(model.hasWon())
                maxOffset = 1240;
            else
                maxOffset = 0;
            this.winLamps.maxOffset = maxOffset;
            ScrollBinding.resetOffset(-1, this.winLamps);
        }
        // Sprite i*3+j shows reel j at row 7+i, so the visible window is rows 7..9.
        for(int i = 0; i < 3; i++)
            for(int j = 0; j < 3; j++)
            {
                SpriteLayer layer = this.symbolSprites[i * 3 + j];
                int symbolId = ReelGame.getCell(j, 7 + i, this.game);
                SpriteLayer.setFrame(symbolId, layer);
            }

        int n;
        // While the screen is active, the status scroller is queued on the engine event queue and
        // hidden instead of being given new text.
        if(Screen.isActive(this))
        {
            TextScroller scroller = this.statusView;
            scroller.state = 0;
            hrcc.instance.engine.eventQueue.add(scroller);
            Widget.setVisible(false, scroller.view);
        } else
        {
            ReelGame current = this.game;
            int currentPhase = current.phase;
            NullTermString outText = null;
            NullTermString secondText = null;
            boolean hasTimer = current.hasWon();
            switch(currentPhase)
            {
            // Phases 0 and 1 show text 1 with the tier prize appended; phase 2 shows text 0
            // followed by that same prize text.
            case 0:
            case 1:
                outText = IntText.appendValue(new NullTermString(this.statusTexts[1]), (short)37, ReelGame.getPrize(GameSession.getTier(current.context)));
                break;

            case 2:
                outText = this.statusTexts[0];
                secondText = IntText.appendValue(new NullTermString(this.statusTexts[1]), (short)37, ReelGame.getPrize(GameSession.getTier(current.context)));
                break;

            case 3:
                outText = this.statusTexts[7];
                break;

            case 4:
                // The text follows jackpotState: text 2 for the prize, text 3 for three 9s without
                // the prize, and texts 4 or 5 otherwise, depending on the timer.
                if(current.jackpotState == 0)
                    n = 2;
                else
                if(current.jackpotState == 1)
                    n = 3;
                else
                if(hasTimer)
                    n = 4;
                else
                    n = 5;
                outText = this.statusTexts[n];
                break;

            case 5:
                outText = this.statusTexts[0];
                break;
            }
            TextScroller scroller = this.statusView;
            // Flag 2 is always set; flag 1 is added on a won round.
            scroller.flags = 2 | (hasTimer ? 1 : 0);
            TextScroller.setText(outText, secondText, this.statusView);
        }
        ReelGame model = this.game;
        // Phase 2 selects lamp 0 and phase 3 lamp 1; phase 4 selects lamp 2 only on a win. Other
        // phases leave the lamps unchanged.
        switch(model.phase)
        {
        case 2:
            setLamps(0, this);
            break;

        case 3:
            setLamps(1, this);
            break;

        case 4:
            boolean hasTimer = model.hasWon();
            if(hasTimer)
                setLamps(2, this);
            break;
        }
        ReelGame model1 = this.game;
        int currentState = model1.state;
        // State 8 raises event 1; state 5 in phase 3 builds the spin animation.
        if(currentState == 8)
        {
            handleEvent(null, 1, 0);
        } else
        if(currentState == 5 && model1.phase == 3)
        {
            int maxPos = 0;

            // Drops the previous buffers before building new ones for each reel cell.
            clearSymbolRows(this);

            for(int reel = 0; reel < 3; reel++)
            {
                // Each reel gets 4 + 10k cells with k from nextInt(3, 6), e.g. 34 cells for k = 3,
                // so the reels can end at different times.
                int length = 4 + 10 * RandomUtil.nextInt(3, 6);

                for(int row = 0; row < 3; row++)
                {
                    short[] coeffs = SampleBuffer.createBuffer((short) length, (byte) 2, (byte) 0, (byte) 1);
                    coeffs[4] = 0;
                    coeffs[5] = 0;
                    this.reelAnimators[row * 3 + reel].coefficients = coeffs;
                    // Each row of the reel gets its own buffer, shared by its animator and
                    // symbolRows.
                    this.symbolRows[row * 3 + reel] = coeffs;
                }

                // Random start position of this reel's animation.
                int basePos = RandomUtil.nextInt(0, 200);
                // spinEnd marks the start of the last ten cells.
                int spinEnd = length - 10;

                for(int cell = 0; cell < length; cell++)
                {
                    // The window starts at row 0 and moves back one row per cell, modulo 10: cell
                    // 1 starts at row 9, cell 2 at row 8. Because length - 1 is 3 + 10k, the last
                    // cell starts at row 7, so the animation ends on rows 7..9, which the sprites
                    // show.
                    int firstRow = (0 - cell) % 10;
                    if(firstRow < 0)
                        firstRow += 10;

                    for(int row = 0; row < 3; row++)
                    {
                        int[] wrappedValue = new int[1];
                        wrappedValue[0] = ReelGame.getCell(reel, (firstRow + row) % 10, this.game);
                        SampleBuffer.writeSamples(cell, (short) basePos, wrappedValue, this.symbolRows[row * 3 + reel]);
                    }

                    // the last ten cells take longer steps
                    int step;
                    // Over the last ten cells, steps grow from 180 to 198 (200 minus twice the
                    // cells left), against 40 before them.
                    if(cell >= spinEnd)
                        step = 200 - (length - cell) * 2;
                    else
                        step = 40;
                    basePos += step;
                }

                // maxPos keeps the end of the longest reel, so the panel runs until the last
                // reel's animation ends.
                if(basePos > maxPos)
                    maxPos = basePos;
            }

            this.spinPanel.maxOffset = maxPos;
            ScrollBinding.resetOffset(-1, this.spinPanel);
        }
    }

    private static void clearSymbolRows(ReelView self)
    {
        // Clears the nine buffer references held by symbolRows.
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < 3; j++)
                self.symbolRows[i * 3 + j] = null;

        }
    }

    public final void dispose()
    {
        int n;
        // Detaches the background from its parent before dropping it.
        Widget.attachTo((ChildContainer)null, (Widget)this.background);
        this.background = null;

        for(n = 0; n < this.statusTexts.length; n++)
            this.statusTexts[n] = null;

        for(n = 0; n < this.symbolSprites.length; n++)
            this.symbolSprites[n] = null;

        for(n = 0; n < this.reelAnimators.length; n++)
            this.reelAnimators[n] = null;

        // Each binding is cleared before its reference is dropped; the null checks skip bindings
        // that open never created.
        if(this.statusView != null)
        {
            TextScroller.reset(this.statusView);
            this.statusView = null;
        }
        if(this.spinPanel != null)
        {
            ScrollBinding.clearBinding(this.spinPanel);
            this.spinPanel = null;
        }
        for(int i = 0; i < 5; i++)
            if (this.lineLamps[i] != null)
            {
                ScrollBinding.clearBinding (this.lineLamps[i]);
                this.lineLamps[i] = null;
            }

        if(this.creditLamp != null)
        {
            ScrollBinding.clearBinding(this.creditLamp);
            this.creditLamp = null;
        }
        if(this.winLamps != null)
        {
            ScrollBinding.clearBinding(this.winLamps);
            this.winLamps = null;
        }
        for(int i = 0; i < 3; i++)
            if (this.phaseLamps[i] != null){

                ScrollBinding.clearBinding(this.phaseLamps[i]);
                this.phaseLamps[i] = null;
            }

        // Only the phaseLamps array itself is dropped; the other arrays stay allocated.
        this.phaseLamps = null;
        clearSymbolRows(this);
        super.dispose();
    }

    public final TimedState getGame()
    {
        return this.game;
    }

    public final void fill(MenuList ctx)
    {
        ReelGame model = this.game;
        Bundle resource = this.resources.sprite;
        // Every item is inserted at index 0, so the final order is item 22, then 23, then 24. Item
        // 24 appears only when the game is clamped. Item 23 appears only when more than one line
        // is affordable and pendingState is not 4.
        boolean optionEnabled = model.isClamped();
        if(optionEnabled)
        {
            ToggleControl node = (ToggleControl)Bundle.getObject(24, resource);
            IntText.insertAt(ctx, node, 0);
        }
        int maxLines = model.getMaxLineCount();
        if(1 != maxLines)
        {
            boolean pending = model.pendingState == 4 ? true : false;
            if(!pending)
            {
                ToggleControl levelNode = (ToggleControl)Bundle.getObject(23, resource);
                IntText.insertAt(ctx, levelNode, 0);
            }
        }
        ToggleControl lastNode = (ToggleControl)Bundle.getObject(22, resource);
        IntText.insertAt(ctx, lastNode, 0);
    }

    public ReelView(TimedState model, Bundle scene, SpriteSlot resources)
    {
        super(scene);
        lineLamps = null;
        symbolSprites = null;
        reelAnimators = null;
        symbolRows = null;
        phaseLamps = null;
        this.game = (ReelGame) model;
        this.statusTexts = new NullTermString[8];
        this.resources = resources;
        this.lineLamps = new ScrollBinding[5];
        // Seeds lastLineCount so that the first update does not restart a lamp.
        this.lastLineCount = ReelGame.getLineCount((ReelGame) model);
        this.symbolSprites = new SpriteLayer[9];
        this.reelAnimators = new PathInterpolator[9];
        this.symbolRows = new short[9][];
        this.phaseLamps = new ScrollBinding[3];
    }
}
