public final class StatsScreen extends ViewBase
{
    public MenuList grid;
    public ChildContainer[] cells;
    public NullTermString[] values;
    public NullTermString[] labels;

    public StatsScreen(int labelIndex, int textIndex)
    {
        super(1);
        this.grid = null;
        this.cells = null;
        this.values = null;
        this.labels = null;
        this.cells = new ChildContainer[9];
        this.values = new NullTermString[45];
        this.labels = new NullTermString[45];
        this.stateId = labelIndex;
        this.flagBits |= 32;
        this.sceneId = textIndex;
    }

    /**
     * Fills values and labels as a 5 by 9 table, where row r is at offset 9 * r; labels row 0
     * holds the overall figures.
     */
    public final void bindRenderer()
    {
        super.bindRenderer();

        Bundle bundle = this.scene;

        this.grid = (MenuList) Bundle.getObject(6, bundle);
        MenuList grid = this.grid;

        // Cuts the grid's item array to 9 and keeps at most that many items.
        grid.capacity = 9;
        Widget[] resized = new Widget[grid.capacity];
        int capacity;
        if(grid.capacity < grid.count)
        {
            capacity = grid.capacity;
        }
        else
        {
            capacity = grid.count;
        }
        for(int i = 0; i < capacity; ++i)
        {
            resized[i] = grid.items[i];
        }

        grid.items = resized;
        Bundle.getObject(7, bundle);

        for(int i = 0; i < 9; ++i)
        {
            this.cells[i] = (ChildContainer)Bundle.getObject(8 + i, bundle);
        }

        hrcc appHost = hrcc.instance;
        StoreScreen screen = (StoreScreen)appHost.engine;
        StatsCollector stats = screen.menu.statsCollector;

        for(int i = 0; i < 9; ++i)
        {
            this.values[0 + i] = (NullTermString)Bundle.getObject(17 + i, bundle);
        }

        // highest sum among used groups
        int best = -1;
        // Starts at -2147483647, just above MIN_VALUE, so a group sum equal to MIN_VALUE can never
        // win.
        int bestValue = -2147483647;
        int emptyCount = 0;
        int tieCount = 0;

        for(int i = 0; i < 4; ++i)
        {
            if(stats.counts[i] > 0)
            {
                int value = stats.sums[i];
                if(value > bestValue)
                {
                    best = i;
                    bestValue = value;
                    tieCount = 1;
                }
                else if(value == bestValue)
                {
                    tieCount += 1;
                }
            }
            else
            {
                emptyCount += 1;
            }
        }

        // When the tied best groups plus empty groups cover all four and the best is negative, no
        // group is chosen; best -1 gives bundle id 41.
        if(emptyCount >= 4 - tieCount && bestValue < 0)
        {
            best = -1;
        }

        this.labels[4] = (NullTermString)Bundle.getObject(42 + best, bundle);

        // lowest sum among used groups
        best = -1;
        bestValue = Integer.MAX_VALUE;
        emptyCount = 0;
        tieCount = 0;

        for(int i = 0; i < 4; ++i)
        {
            if(stats.counts[i] > 0)
            {
                int value = stats.sums[i];
                if(value < bestValue)
                {
                    best = i;
                    bestValue = value;
                    tieCount = 1;
                }
                else if(value == bestValue)
                {
                    tieCount += 1;
                }
            }
            else
            {
                emptyCount += 1;
            }
        }

        // The same rule for the lowest sum, applied when the lowest is not negative.
        if(emptyCount >= 4 - tieCount && bestValue >= 0)
        {
            best = -1;
        }

        this.labels[5] = (NullTermString)Bundle.getObject(42 + best, bundle);

        // group with the highest count
        best = -1;
        // Strict greater-than, so on a tie the first group wins, and with every count at 0 the
        // result is -1.
        bestValue = 0;

        for(int i = 0; i < 4; ++i)
        {
            int count = stats.counts[i];
            if(count > bestValue)
            {
                best = i;
                bestValue = count;
            }
        }

        this.labels[6] = (NullTermString)Bundle.getObject(42 + best, bundle);
        GameSession session = screen.menu.session;
        this.labels[3] = (NullTermString)Bundle.getObject(34 + GameSession.getLevel(session), bundle);
        int score = GameSession.getScore(session);
        this.labels[0] = IntText.toText(score);
        int positiveTotal = stats.positiveTotal;
        this.labels[1] = IntText.toText(positiveTotal);
        int negativeTotal = stats.negativeTotal;
        this.labels[2] = IntText.toText(negativeTotal);
        this.labels[8] = new NullTermString(session.stats.bonusCount);
        NullTermString progress = new NullTermString(Achievements.countUnlocked(session.map));
        // Builds the text count + "/" + 11.
        NullTermString.concat(StringUtils.toShortArray("/").chars, progress);
        NullTermString.concat(new NullTermString(11).chars, progress);
        this.labels[7] = progress;

        for(int row = 1; row < 5; ++row)
        {
            int group = row - 1;

            for(int col = 0; col < 5; ++col)
            {
                this.values[9 * row + col] = (NullTermString)Bundle.getObject(26 + col, bundle);
            }

            int percent = 0;
            if(stats.counts[group] != 0)
            {
                // Integer percentage that rounds down: 2 of 3 gives 66. A zero count leaves 0.
                percent = 100 * stats.winCounts[group] / stats.counts[group];
            }

            NullTermString percentText = new NullTermString(percent);
            NullTermString.concat(NullTermString.ofChar((short)37).chars, percentText);
            this.labels[9 * row + 0] = percentText;
            this.labels[9 * row + 1] = IntText.toText(stats.biggestWins[group]);
            this.labels[9 * row + 2] = IntText.toText(stats.sums[group]);
            this.labels[9 * row + 3] = new NullTermString(stats.maxStreaks[group]);
            this.labels[9 * row + 4] = new NullTermString(stats.counts[group]);
        }

        for(int i = 0; i < 2; ++i)
        {
            // These fill values[14] and values[15] in row 1.
            this.values[9 + (5 + i)] = (NullTermString)Bundle.getObject(31 + i, bundle);
        }

        this.labels[14] = new NullTermString(stats.blackjackCount);
        this.labels[15] = new NullTermString(stats.bustCount);
        this.values[32] = (NullTermString)Bundle.getObject(33, bundle);
        this.labels[32] = new NullTermString(stats.pokerJackpotCount);
        this.values[41] = (NullTermString)Bundle.getObject(33, bundle);
        this.labels[41] = new NullTermString(stats.slotsJackpotCount);
    }

    public final void attachChannels()
    {
        boolean relayout = true;

        super.attachChannels();
        int lastValue = this.lastValue;
        ListMenu model = this.model;
        ViewLayout.layoutChildren(model, lastValue, relayout);
    }

    public final void releaseResources()
    {
        this.grid = null;

        // Only rows 0 to 4 are cleared, which covers all 45 labels.
        for(int i = 0; i < this.cells.length; ++i)
        {
            this.cells[i] = null;
        }

        for(int i = 0; i < this.values.length; ++i)
        {
            this.values[i] = null;
        }

        for(int row = 0; row < 5; ++row)
        {
            for(int col = 0; col < 9; ++col)
            {
                this.labels[9 * row + col] = null;
            }
        }

        super.releaseResources();
    }

    public final boolean handleEvent(Widget ch, int id, int state)
    {
        short clickEvent = -127;
        boolean handled = false;

        if(id == clickEvent && state == 1)
        {
            int selected = this.model.selected;
            if(selected != -1)
            {
                ToggleControl slot = ListMenu.getItem(selected, this.model);
                if(ch == slot)
                {
                    MenuList grid = this.grid;
                    int count = grid.count;

                    // Empties the grid, then adds the cells whose value is set for the selected
                    // row, so the selection index has to be between 0 and 4.
                    for(int n = 0; n < count; ++n)
                    {
                        IntText.removeAt(grid, 0);
                    }

                    for(int i = 0; i < 9; ++i)
                    {
                        if(this.values[9 * selected + i] != null)
                        {
                            ChildContainer cell = this.cells[i];
                            TextBlock valueText = (TextBlock)ChildContainer.childAt(0, cell);
                            TextBlock labelText = (TextBlock)ChildContainer.childAt(1, cell);
                            NullTermString value = this.values[9 * selected + i];
                            NullTermString valueCopy = new NullTermString(value);
                            TextBlock.setText(valueCopy, valueText);
                            NullTermString label = this.labels[9 * selected + i];
                            NullTermString labelCopy = new NullTermString(label);
                            TextBlock.setText(labelCopy, labelText);
                            IntText.insertAt(this.grid, cell, i);
                        }
                    }

                    ListLayout.layoutItems(this.grid, 4, 1);
                    handled = true;
                }
            }
        }

        MenuList list;
        if(handled)
        {
            return true;
        }
        else
        {
            list = this.grid;
            if(list != null)
            {
                list = this.grid;
                // Unhandled events go to the grid first, then to the base class.
                if(list.handleFallback(ch, id, state))
                {
                    return true;
                }
            }

            if(!super.handleEvent(ch, id, state))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public final MenuList getModel()
    {
        return this.grid;
    }
}
