/**
 * Renders the board overlay of the game screen.
 */
public final class HudRenderer extends Widget
{

    /**
     * Image drawn as 8 by 11 cells at the 18 background positions in draw.
     */
    public ImageData background;

    /**
     * Frames 1 and 0 highlight values 0 and 37, which have no grid cell in paintHighlight.
     */
    public SpriteAtlas zeroHighlights;

    public RouteState gameState;

    /**
     * Fonts for the numbers: draw uses labelD for cell type 1 and labelB otherwise, while
     * paintHighlight picks between labelC and labelE the same way.
     */
    public SpriteAtlas labelB;

    public SpriteAtlas labelC;

    public int drawnStamp;

    /**
     * Image drawn over a number's cell when it is highlighted.
     */
    public ImageData highlightCell;

    /**
     * Written only by applyState at state 5.
     */
    public boolean blinkOn;

    /**
     * Ten stake-tier markers, indexed by the tier computed in draw; the constructor only allocates
     * the array.
     */
    public ImageItem[] chipMarks;

    public SpriteAtlas labelD;

    public SpriteAtlas labelE;

    /**
     * Keeps the model it draws from; the marker array is sized to the ten tiers.
     */
    public HudRenderer(RouteState state)
    {
        this.chipMarks = null;
        this.gameState = state;
        this.chipMarks = new ImageItem[0xA];
    }

    /**
     * Highlights one value. For 1 to 36 the column is (value - 1) / 3 and the row comes from
     * getPadding. E.g. 14 gives x = 8 + 4 * 8 = 40, then tens digit 1 is drawn at y + 5 and units
     * 4 at y + 0.
     */
    private static void paintHighlight(RectLayout layout, int value, HudRenderer hud)
    {
        // Nothing is drawn while blinkOn is off, which makes the highlight blink with the motion.
        if(hud.blinkOn)
        {
            if(value == 0)
            {
                SpriteAtlas.drawFrame(1, layout, (short) 0x0, (short) 0x11, (short) 0x0, (short) 0x0,
                        false, false, hud.zeroHighlights);
            }
            else if(value == 0x25)
            {
                SpriteAtlas.drawFrame(0x0, layout, (short) 0x0, (short) 0x0, (short) 0x0, (short) 0x0,
                        false, false, hud.zeroHighlights);
            }
            else
            {
                ImageData cell = hud.highlightCell;
                SpriteAtlas tempAtlas = hud.labelE;
                SpriteAtlas tempAtlas2 = hud.labelC;
                short tempX = (short) (0x8 + ((value + -0x1) / 0x3) * 0x8);
                short tempY = (short) (0 + CodeTables.getPadding(value) * 0xB);

                RectLayout.drawClipped(cell, tempX, tempY, (short) 0x0, (short) 0x0, (short) 0x8,
                        (short) 0xB, layout);
                // Cell type 1 uses labelC; any other type uses labelE.
                if(CodeTables.getCellType(value) != 1)
                {
                    tempAtlas2 = tempAtlas;
                }

                int digit = value / 0xA;

                // Single-digit values draw one glyph at y + 3, between the two rows used by
                // two-digit values.
                if(digit == 0)
                {
                    SpriteAtlas.drawFrame(value, layout, (short) (tempX + 0x1), (short) (tempY + 0x3),
                            (short) 0x0, (short) 0x0, false, false, tempAtlas2);
                }
                else
                {
                    SpriteAtlas.drawFrame(digit, layout, (short) (tempX + 0x1), (short) (tempY + 0x5),
                            (short) 0x0, (short) 0x0, false, false, tempAtlas2);
                    SpriteAtlas.drawFrame(value - digit * 0xA, layout, (short) (tempX + 0x1),
                            (short) (tempY + 0x0), (short) 0x0, (short) 0x0, false, false, tempAtlas2);
                }

            }
        }
    }

    /**
     * Paints in layers: the background cells, the 36 number labels, the highlight for the stage,
     * then one chip marker per bet. Later layers cover earlier ones.
     */
    public final void draw(RectLayout layout)
    {
        ImageData temp = this.background;

        // Walks 18 entries from 17 down to 0, each mapped to a fixed position.
        for(int i = 0x11; i >= 0; i += -0x1)
        {
            int posValue = 0;

            if(i == 0x0)
            {
                posValue = 0x0;
            }

            if(i == 0x1)
            {
                posValue = 0x2;
            }

            if(i == 0x2)
            {
                posValue = 0x3;
            }

            if(i == 0x3)
            {
                posValue = 0x5;
            }

            if(i == 0x4)
            {
                posValue = 0x6;
            }

            if(i == 0x5)
            {
                posValue = 0x8;
            }

            if(i == 0x6)
            {
                posValue = 0x9;
            }

            if(i == 0x7)
            {
                posValue = 0xB;
            }

            if(i == 0x8)
            {
                posValue = 0xD;
            }

            if(i == 0x9)
            {
                posValue = 0x10;
            }

            if(i == 0xA)
            {
                posValue = 0x13;
            }

            if(i == 0xB)
            {
                posValue = 0x16;
            }

            if(i == 0xC)
            {
                posValue = 0x18;
            }

            if(i == 0xD)
            {
                posValue = 0x1A;
            }

            if(i == 0xE)
            {
                posValue = 0x1D;
            }

            if(i == 0xF)
            {
                posValue = 0x1E;
            }

            if(i == 0x10)
            {
                posValue = 0x20;
            }

            if(i == 0x11)
            {
                posValue = 0x23;
            }

            // A position splits into row j = pos / 12 and column pos - j * 12, with cells 8 pixels
            // wide and 11 high; e.g. 35 gives row 2, column 11, x 96, y 22.
            int j = posValue / 0xC;
            RectLayout.drawClipped(temp, (short) (0x8 + (posValue - j * 0xC) * 0x8), (short) (0 + j * 0xB),
                    (short) 0x0, (short) 0x0, (short) 0x8, (short) 0xB, layout);
        }

        SpriteAtlas tempAtlas = this.labelB;
        SpriteAtlas tempAtlas2 = this.labelD;

        // Labels values 36 down to 1 with the same layout as paintHighlight.
        for(int i = 0xA * 0x3 + 0x6; i > 0; i += -0x1)
        {
            // Three values share a column, e.g. 36 lands in column 11 at x 97; the + 1 indents the
            // glyph inside the cell.
            int index = (i + -0x1) / 0x3;
            int padding = CodeTables.getPadding(i);
            SpriteAtlas font = CodeTables.getCellType(i) == 0x1 ? tempAtlas2 : tempAtlas;
            short tempX = (short) (0x8 + index * 0x8 + 0x1);
            short tempY = (short) (0x0 + padding * 0xB);
            int digit = i / 0xA;

            if(digit == 0)
            {
                SpriteAtlas.drawFrame(i, layout, tempX, (short) (tempY + 0x3), (short) 0x0, (short) 0x0,
                        false, false, font);
            }
            else
            {
                SpriteAtlas.drawFrame(digit, layout, tempX, (short) (tempY + 0x5), (short) 0x0, (short) 0x0,
                        false, false, font);
                SpriteAtlas.drawFrame(i - digit * 0xA, layout, tempX, (short) (tempY + 0x0), (short) 0x0,
                        (short) 0x0, false, false, font);
            }

        }

        RouteState game = this.gameState;

        // Only stages 0 and 5 highlight anything: the cursor's spot at stage 0, winningPocket at
        // stage 5.
        if(game.stage == 0)
        {
            IntPool indexes = RouteState.getSpot(game.cursor, game);
            int numberCount = indexes.count - 0;

            // Highlights the numbers the cursor spot covers, last to first.
            for(int i = numberCount + -0x1; i >= 0; i += -0x1)
            {
                paintHighlight(layout, indexes.items[i], this);
            }
        }
        else if(game.stage == 0x5)
        {
            paintHighlight(layout, game.winningPocket, this);
        }

        // One marker per bet, picked by its stake tier
        game = this.gameState;
        int xOffset = 0;
        int yOffset = 0;
        // Bets are walked from the last to the first, so the first bet's marker is painted last
        // and ends on top.
        int i = game.betCount - 1;

        while(i >= 0)
        {
            int spot = game.betSpots[i];
            int chips = game.betChips[i];
            // Stake tiers: below 5 is 0, 10 is 1, 50 is 2, 100 is 3, 500 is 4, 1000 is 5, 5000 is
            // 6, 10000 is 7, 50000 is 8, else 9; e.g. 120 gives 4.
            ImageItem sprite = this.chipMarks[chips < 5 ? 0x0 :
                    (chips < 0xA ? 0x1 : (chips < 0x32 ? 0x2 :
                            (chips < 0x64 ? 0x3 : (chips < 0x1F4 ? 0x4 :
                                    (chips < 0x3E8 ? 0x5 : (chips < 0x1388 ? 0x6 :
                                            (chips < 0x2710 ? 0x7 : (chips < 0xC350 ? 0x8 : 0x9))))))))];
            // Copies the cell's coordinates and centres the 8 by 8 marker on them by moving 4
            // pixels left and up.
            short[] markPos = ShortArrays.copy(CodeTables.getCellCoords(spot));
            RectLayout.drawClipped(sprite, (short) (markPos[0x0] - 0x4),
                    (short) (markPos[0x1] - 0x4), (short) 0x0, (short) 0x0, (short) 0x8, (short) 0x8,
                    layout);

            i += -0x1;
        }

    }

    /**
     * Only state 5 while active is handled here, updating the blink and clip; every other state
     * goes to the base class unchanged.
     */
    public final void applyState(int state, boolean active, Motion motion)
    {
        if(active && state == 0x5)
        {
            int motionX = Motion.getCurrentX(motion);
            // The low bit of the motion's x toggles blinkOn each step, giving the blink.
            this.blinkOn = ((motionX & 0x1) != 0);

            // Refreshes the clip so the changed blink is repainted.
            Widget.refreshClip(this);
        }
        else
        {
            super.applyState(state, active, motion);
        }

    }

}
