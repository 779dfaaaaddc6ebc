/**
 * Shows statistics as a table of 5 rows and 9 columns. bindRenderer fills captions and figures
 * from the stats collector and the session. Highlighting list row r refills the grid with one cell
 * for each set caption in row r. releaseResources clears the table, so bindRenderer must run again
 * before the next selection.
 */
public final class StatsScreen extends ViewBase
{
    /**
     * Bundle object 6; its capacity is cut to 9 in bindRenderer, and getModel returns it.
     */
    public MenuList grid;
    /**
     * Bundle objects 8 to 16, one reusable cell for each column.
     */
    public ChildContainer[] cells;
    /**
     * Index 9*row+col. A null caption marks an unused cell, which handleEvent leaves out.
     */
    public NullTermString[] captions;
    public NullTermString[] figures;

    public StatsScreen(int stateId, int sceneId)
    {
        super(1);
        this.grid = null;
        this.cells = null;
        this.captions = null;
        this.figures = null;
        this.cells = new ChildContainer[9];
        this.captions = new NullTermString[45];
        this.figures = new NullTermString[45];
        this.stateId = stateId;
        this.flagBits |= 32;
        this.sceneId = sceneId;
    }

    /**
     * Fills captions and figures as a 5 by 9 table, where row r is at offset 9 * r; row 0 holds
     * the overall figures, rows 1 to 4 those of the four groups.
     */
    public final void bindRenderer()
    {
        super.bindRenderer();

        Bundle bundle = this.scene;

        this.grid = (MenuList) Bundle.getObject(6, bundle);
        MenuList grid = this.grid;

        // The items array is reallocated to 9 and keeps the first min(9, count) items, so a count
        // of 12 keeps items 0 to 8.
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
        StatsCollector stats = screen.context.statsCollector;

        for(int i = 0; i < 9; ++i)
        {
            // Row 0's captions are bundle objects 17 to 25.
            this.captions[0 + i] = (NullTermString)Bundle.getObject(17 + i, bundle);
        }

        // highest sum among used groups
        int best = -1;
        // The best group is the first with the highest sum, and tieCount counts the used groups
        // that share that sum.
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

        // The reset applies when empty and tied groups together make up all four and the best is
        // negative. With sums -5 and -5 in groups 0 and 1 and groups 2 and 3 empty, emptyCount 2
        // >= 4-2, so best becomes -1. With all groups empty, emptyCount 4 and the start value also
        // give -1.
        if(emptyCount >= 4 - tieCount && bestValue < 0)
        {
            best = -1;
        }

        // best -1 reads bundle object 41, and groups 0 to 3 read objects 42 to 45.
        this.figures[4] = (NullTermString)Bundle.getObject(42 + best, bundle);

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

        // The lowest sum is reset when every used group ties at a non-negative value. With all
        // groups empty, bestValue stays Integer.MAX_VALUE, so the result is also -1.
        if(emptyCount >= 4 - tieCount && bestValue >= 0)
        {
            best = -1;
        }

        this.figures[5] = (NullTermString)Bundle.getObject(42 + best, bundle);

        // group with the highest count
        best = -1;
        // Only counts above 0 qualify and the first index wins a tie, so when every count is zero
        // the result is object 41.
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

        this.figures[6] = (NullTermString)Bundle.getObject(42 + best, bundle);
        GameSession session = screen.context.session;
        this.figures[3] = (NullTermString)Bundle.getObject(34 + GameSession.getTier(session), bundle);
        int score = GameSession.getScore(session);
        this.figures[0] = IntText.toText(score);
        this.figures[1] = IntText.toText(stats.positiveTotal);
        this.figures[2] = IntText.toText(stats.negativeTotal);
        this.figures[8] = new NullTermString(session.stats.bonusCount);
        NullTermString progress = new NullTermString(Achievements.countUnlocked(session.achievements));
        // The slash and then 11 are appended, so 3 unlocked gives "3/11".
        NullTermString.concat(StringUtils.toShortArray("/").chars, progress);
        NullTermString.concat(new NullTermString(11).chars, progress);
        this.figures[7] = progress;

        for(int row = 1; row < 5; ++row)
        {
            int group = row - 1;

            for(int col = 0; col < 5; ++col)
            {
                this.captions[9 * row + col] = (NullTermString)Bundle.getObject(26 + col, bundle);
            }

            int percent = 0;
            if(stats.counts[group] != 0)
            {
                // Integer division, so 7 wins out of 9 counts gives 77. A group with zero count
                // keeps 0, which avoids division by zero.
                percent = 100 * stats.winCounts[group] / stats.counts[group];
            }

            NullTermString percentText = new NullTermString(percent);
            NullTermString.concat(NullTermString.ofChar((short)37).chars, percentText);
            this.figures[9 * row + 0] = percentText;
            this.figures[9 * row + 1] = IntText.toText(stats.biggestWins[group]);
            this.figures[9 * row + 2] = IntText.toText(stats.sums[group]);
            this.figures[9 * row + 3] = new NullTermString(stats.maxStreaks[group]);
            this.figures[9 * row + 4] = new NullTermString(stats.counts[group]);
        }

        for(int i = 0; i < 2; ++i)
        {
            // These fill captions[14] and captions[15] in row 1.
            this.captions[9 + (5 + i)] = (NullTermString)Bundle.getObject(31 + i, bundle);
        }

        // Row 1 uses columns 5 and 6 (indices 14 and 15). Rows 3 and 4 share caption object 33 in
        // column 5 (indices 32 = 9*3+5 and 41 = 9*4+5).
        this.figures[14] = new NullTermString(stats.blackjackCount);
        this.figures[15] = new NullTermString(stats.bustCount);
        this.captions[32] = (NullTermString)Bundle.getObject(33, bundle);
        this.figures[32] = new NullTermString(stats.pokerJackpotCount);
        this.captions[41] = (NullTermString)Bundle.getObject(33, bundle);
        this.figures[41] = new NullTermString(stats.slotsJackpotCount);
    }

    public final void attachChannels()
    {
        super.attachChannels();
        ViewLayout.layoutChildren(this.model, this.lastValue, true);
    }

    public final void releaseResources()
    {
        this.grid = null;

        // Rows 0 to 4 are cleared, which covers all 45 figures.
        for(int i = 0; i < this.cells.length; ++i)
        {
            this.cells[i] = null;
        }

        for(int i = 0; i < this.captions.length; ++i)
        {
            this.captions[i] = null;
        }

        for(int row = 0; row < 5; ++row)
        {
            for(int col = 0; col < 9; ++col)
            {
                this.figures[9 * row + col] = null;
            }
        }

        super.releaseResources();
    }

    public final boolean handleEvent(Widget source, int event, int param)
    {
        short clickEvent = -127;
        boolean handled = false;

        // -127 with 1 is the event ToggleControl.setHighlight dispatches when a control becomes
        // highlighted.
        if(event == clickEvent && param == 1)
        {
            int selected = this.model.selected;
            if(selected != -1)
            {
                ToggleControl item = ListMenu.getItem(selected, this.model);
                if(source == item)
                {
                    MenuList grid = this.grid;
                    int count = grid.count;

                    // Empties the grid, then adds the cells whose caption is set for the selected
                    // row, so the selection index has to be between 0 and 4.
                    for(int n = 0; n < count; ++n)
                    {
                        IntText.removeAt(grid, 0);
                    }

                    for(int i = 0; i < 9; ++i)
                    {
                        // Each row's set captions run without gaps from column 0 (9, 7, 5, 6 and 6
                        // cells for rows 0 to 4), so inserting cell i at position i keeps the grid
                        // in order.
                        if(this.captions[9 * selected + i] != null)
                        {
                            ChildContainer cell = this.cells[i];
                            TextBlock captionText = (TextBlock)ChildContainer.childAt(0, cell);
                            TextBlock figureText = (TextBlock)ChildContainer.childAt(1, cell);
                            TextBlock.setText(new NullTermString(this.captions[9 * selected + i]), captionText);
                            TextBlock.setText(new NullTermString(this.figures[9 * selected + i]), figureText);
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
            // Unhandled events go to the grid's fallback first and reach the base handler only
            // when the grid does not take them.
            list = this.grid;
            if(list != null)
            {
                if(list.handleFallback(source, event, param))
                {
                    return true;
                }
            }

            if(!super.handleEvent(source, event, param))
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
