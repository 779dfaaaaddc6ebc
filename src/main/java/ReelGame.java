// Slot-machine game model: three reels of ten cells each, up to five paylines and their payouts.
public final class ReelGame extends TimedState {

    // 3x10 grid, indexed [reel*10 + row] via getCell/setCell
    public int[] grid = null;

    public int winMask;             // bitfield of paylines that paid
    public int phase;               // current step of the spin sequence
    public int jackpotState;        // 0 = three 9s at the clamped bet (prize added), 1 = three 9s otherwise, 2 = neither
    public boolean locked;          // true while command 21 fixes the reel symbols
    public static int[] symbolThresholds; // reel*10 + symbol -> cumulative probability threshold out of 10000, 30 entries

    static {
        // Each reel owns ten ascending entries. A roll picks the first symbol 0..8 whose entry is
        // at least the roll and otherwise gives 9, so entry 9 of each reel is never read. On reel
        // 0 a roll of 1700 passes 0, 0 and 1600 and stops at 3200, giving symbol 3; symbols 0 and
        // 1 there need a roll of 0 or less.
        int[] table = new int[30];
        table[ 0] =     0; table[ 1] =     0; table[ 2] =  1600;
        table[ 3] =  3200; table[ 4] =  4700; table[ 5] =  6000;
        table[ 6] =  7000; table[ 7] =  7500; table[ 8] =  7900;
        table[ 9] = 10000; table[10] =   700; table[11] =  1500;
        table[12] =  2900; table[13] =  4500; table[14] =  6000;
        table[15] =  7300; table[16] =  8100; table[17] =  8700;
        table[18] =  9100; table[19] = 10000; table[20] =   700;
        table[21] =  1400; table[22] =  2900; table[23] =  4400;
        table[24] =  5400; table[25] =  6500; table[26] =  7700;
        table[27] =  8900; table[28] =  9700; table[29] = 10000;
        symbolThresholds = table;
    }

    public ReelGame(GameSession session) {
        super(session);
        // jackpotState 2 means no three 9s yet; the game starts in phase 5.
        jackpotState = 2;
        phase = 5;
        // Rows 0..6 stay 0 until the first phase-3 spin rewrites them.
        grid = new int[30];
        // Initial visible rows 7..9 of every reel: 8, 9, 7
        setCell(0, 7, 8, this);
        setCell(0, 8, 9, this);
        setCell(0, 9, 7, this);
        setCell(1, 7, 8, this);
        setCell(1, 8, 9, this);
        setCell(1, 9, 7, this);
        setCell(2, 7, 8, this);
        setCell(2, 8, 9, this);
        setCell(2, 9, 7, this);
    }

    public final void handleInput(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public final void beginState() {
        // In state 5 the current phase goes out as event 8 instead of the base behaviour.
        if (state == 5) {
            handleEvent(null, 8, phase);
        } else {
            super.beginState();
        }
    }

    public final boolean hasRemainingSteps() {
        // Phases 0..2 always report steps left; from phase 3 on, the base state decides.
        if (phase >= 3 && !super.hasRemainingSteps()) return false;
        return true;
    }

    public final void onStep(int step) {
        // The phase moves only when the base state machine does not take the step. Step 46 jumps
        // to phase 0, steps 47, 48 and 64 to phase 2, and step 65 to phase 1. Any other step adds
        // one, so a plain step from phase 2 reaches 3 and spins the reels.
        if (!TimedState.runStateMachine(this)) {
            int newPhase =
                step == 46 ? 0 :
                (step == 47 || step == 48 || step == 64) ? 2 :
                step == 65 ? 1 : phase + 1;
            // Only phase 3 changes the reels.
            switch (newPhase) {
                case 3:
                    // Copy rows 7..9 to rows 0..2; unless locked, draw new rows 7..9 from the
                    // probability table; fill rows 3..6 with symbols not used in those rows.
                    for (int i = 0; i < 3; i++) {
                        // After the two loops below, seen stays true only for symbols absent from
                        // rows 0..2 and 7..9 of this reel.
                        boolean[] seen = new boolean[10];
                        for (int z = 0; z < seen.length; z++) seen[z] = true;
                        int j;
                        // The old rows 7..9 become rows 0..2, so the previous result sits above
                        // the new one.
                        for (j = 0; j <= 2; j++) {
                            int s = getCell(i, 7 + j, this);
                            setCell(i, j, s, this);
                            seen[s] = false;
                        }
                        // When locked, rows 7..9 keep the symbols applyCommand wrote.
                        if (!locked) {
                            for(int k = 7; k <= 9; k++) {
                                short roll = RandomUtil.nextShort((short) 1, (short) 10000);
                                // j is reused as the reel index into symbolThresholds.
                                j = i;
                                int symbol = 9;
                                for(int l = 0; l < 9; l++)
                                    if(roll <= symbolThresholds[j * 10 + l]) {
                                        symbol = l;
                                        break;
                                    }
                                setCell(i, k, symbol, this);
                                seen[symbol] = false;
                            }

                        }
                        // Rows 3..6 take the lowest unused symbols in ascending order. If rows
                        // 0..2 and 7..9 hold only 7, 8 and 9, rows 3..6 get 0, 1, 2, 3. With fewer
                        // than four unused symbols the remaining rows keep their old values.
                        j = 3;
                        for(int k1 = 0; k1 < 10 && j <= 6; k1++)
                            if(seen[k1]) {
                                setCell(i, j, k1, this);
                                j++;
                            }

                    }

                default:
                    break;
            }
            // The phase is stored before beginState so that an event raised in state 5 carries the
            // new phase.
            phase = newPhase;
            beginState();
            // Reaching phase 4 scores the paylines at once and moves to state 6.
            if (newPhase == 4) {
                onReset();          // evaluate paylines
                state = 6;
                beginState();
            }
        }
    }

    public final int getRawValue() {
        // Line count times bet per line; the bet counts only in states 5 and 6, so other states
        // give 0. With 3 lines and a max value of 10 the stake is 30; under pendingState 4 only
        // one line is charged, although getLineCount reports 5.
        int lineCount = (pendingState == 4) ? 1 : ReelGame.getLineCount(this);
        int lineBet = 0;
        int currentState = state;
        if (currentState >= 5 && currentState < 7) {
            lineBet = getMaxValue();
        }
        return lineCount * lineBet;
    }

    public final int getCurrentValue() {
        return TimedState.getTableEntry(3, this);
    }

    public final void setCurrentValue(int value) {
        TimedState.setTableEntry(3, value, this);
    }

    public final void applyValue(int value) {
        // The stake is measured before and after the change, and the difference goes to the score
        // and roundNet: raising a stake from 30 to 45 adds -15.
        int stakeBefore = getRawValue();
        super.applyValue(value);
        int delta = stakeBefore - getRawValue();
        ScoreTracker.addScore(delta, context.stats);
        roundNet = delta + roundNet;
    }

    public final boolean isReady() {
        // Only a won round whose three 9s came at the clamped bet counts as ready.
        if (hasWon() && jackpotState == 0) {
            return true;
        }
        return false;
    }

    public final int getMinValue() {
        return 1;
    }

    public final boolean isAtLimit() {
        return TimedState.isAllowed(3, this);
    }

    public final void resetCounter() {
        TimedState.setMode(3, this);
    }

    public static int getLineCount(ReelGame game) {
        // pendingState 4 forces all five paylines.
        return (game.pendingState == 4) ?
            5 : game.context.stats.lineCount;
    }

    public final void onReset() {
        int payoutSum = 0;
        // Paylines are scored from the highest active one down to 0; lines at or above the line
        // count are skipped.
        for(int payline = ReelGame.getLineCount(this) - 1; payline >= 0; payline--) {
            // symbol of each reel on this payline
            int symbol0 = getCell(0, getPaylineRow(payline, 0), this);
            int symbol1 = getCell(1, getPaylineRow(payline, 1), this);
            int symbol2 = getCell(2, getPaylineRow(payline, 2), this);

            int linePay = 0;
            // Counting each symbol on the line turns three-of-a-kind into a check for a count of
            // 3.
            int[] histogram = new int[10];
            for (int i = 0; i < histogram.length; i++) {
                histogram[i] = 0;
            }
            histogram[symbol0]++;
            histogram[symbol1]++;
            histogram[symbol2]++;
            // The order of tests sets the pay: three 9s first, then the other triples, then
            // partial 9s. A triple of 0 or 1 pays nothing.
            if (histogram[9] == 3) {
                // Three 9s: jackpotState becomes 0 only when the multiplier equals
                // getClampedValue().
                int factor = 0;
                int currentState = state;
                if (currentState >= 5 && currentState < 7) {
                    factor = getMaxValue();
                }
                // Only this rule sets jackpotState to 0 or 1. Outside it, jackpotState keeps its
                // earlier value until reset() sets it to 2.
                jackpotState = factor == getClampedValue() ? 0 : 1;
                linePay = 175;
            } else if(histogram[8] == 3) {
                linePay = 150;
            } else if(histogram[7] == 3) {
                linePay = 100;
            } else if(histogram[2] == 3) {
                linePay = 10;
            } else if(histogram[5] == 3) {
                linePay = 30;
            } else if(histogram[6] == 3) {
                linePay = 75;
            } else if(histogram[4] == 3) {
                linePay = 20;
            } else if(histogram[3] == 3) {
                linePay = 10;
            } else if(histogram[9] == 2 && 9 != symbol2) {
                linePay = 5;
            } else if(histogram[9] >= 1 && 9 == symbol0) {
                linePay = 3;
            }
            if(linePay > 0) {
                payoutSum += linePay;
                // Bits are only added here; reset() clears them.
                winMask |= 1 << payline;
            }
        }

        // Line pays are multiplied by the bet per line, e.g. 10 + 5 at a max value of 4 scores 60.
        // The tier prize is added when jackpotState is 0.
        int totalScore = payoutSum * getMaxValue();
        if (jackpotState == 0) {
            totalScore += ReelGame.getPrize(GameSession.getTier(context));
        }
        TimedState.addDelta(totalScore, this);
    }

    public final int getStepCost(int step) {
        // Step 4 costs 10; every other step uses the base cost.
        if (step == 4) {
            return 10;
        }
        return super.getStepCost(step);
    }

    public final void restart() {
        // Runs onStep with step 0, which advances the phase by one unless the base state machine
        // takes the step.
        onStep(0);
    }

    public static int getCell(int reel, int row, ReelGame self) {
        return self.grid[reel * 10 + row];
    }

    public final int getClampedValue() {
        int minBet = getMinValue();
        // The base clamped value is split across the active lines and floored at getMinValue(): 47
        // over 5 lines gives 9, and 3 over 5 lines gives 0, raised to 1.
        int lineBet = super.getClampedValue() / ReelGame.getLineCount(this);
        int result;
        if(minBet > lineBet) result = minBet;
        else result = lineBet;
        return result;
    }

    private static void setCell(int reel, int row, int value, ReelGame self) {
        self.grid[reel * 10 + row] = value;
    }

    public final void clampToRange() {
        super.clampToRange();
        int level = getMaxLineCount();
        // Lowers the line count when the affordable level drops below it, settling the stake
        // difference through setLineCount.
        if (ReelGame.getLineCount(this) > level) {
            setLineCount(level, this);
        }
    }

    public static void setLineCount(int lineCount, ReelGame self) {
        // Same settling as applyValue, measured around the line-count change: going from 5 to 3
        // lines at a bet of 10 in state 5 returns 20 to the score.
        int valueBefore = self.getRawValue();
        self.context.stats.lineCount = lineCount;
        int delta = valueBefore - self.getRawValue();
        ScoreTracker.addScore(delta, self.context.stats);
        self.roundNet = delta + self.roundNet;
    }

    public final boolean applyCommand(int cmd, int arg) {
        boolean handled = false;
        // arg is payline*100 + symbol code, so 305 writes symbol 4 on payline 2 (row 9) of every
        // reel. The command counts as handled even for a payline outside 0..4, and locked then
        // stays true because the switch is skipped.
        if (cmd == 21) {
            int payline = arg / 100 - 1;
            int symbol = arg % 100;
            locked = true;
            if(payline >= 0 && payline <= 4) {
                int s0 = -1, s1 = -1, s2 = -1;
                switch(symbol) {
                    // Codes above 12 write 2, 6, 4, which no pay rule matches.
                    default:
                        s0 = 2;
                        s1 = 6;
                        s2 = 4;
                        break;
                    case 0:
                        // Code 0 unlocks the reels and leaves the grid as it is.
                        locked = false;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // Codes 1..10 put symbol code-1 on all three reels; for example, 10 gives
                        // three 9s.
                        s0 = s1 = s2 = symbol - 1;
                        break;
                    case 11:
                        // Codes 11 and 12 write 9, 6, 9, which pays 3, and 9, 9, 8, which pays 5.
                        s0 = 9;
                        s1 = 6;
                        s2 = 9;
                        break;
                    case 12:
                        s0 = 9;
                        s1 = 9;
                        s2 = 8;
                        break;
                }
                if(locked) {
                    this.setCell(0, this.getPaylineRow(payline, 0), s0, this);
                    this.setCell(1, this.getPaylineRow(payline, 1), s1, this);
                    this.setCell(2, this.getPaylineRow(payline, 2), s2, this);
                }
            }
            handled = true;
        }
        // Any other command goes to the base class.
        return handled || super.applyCommand(cmd, arg);
    }

    public final void reset() {
        // Clears the round's win lines and jackpot result and returns to phase 2 before the base
        // reset.
        winMask = 0;
        jackpotState = 2;
        phase = 2;
        beginState();
        super.reset();
    }

    public final int getMaxLineCount() {
        // Lines affordable at the current bet, limited to 1..5: 35 at a max value of 10 gives 3,
        // and 4 gives 0, raised to 1.
        int level = super.getClampedValue() / getMaxValue();
        if(level < 1) level = 1;
        else if(level > 5) level = 5;
        return level;
    }

    public static int getPrize(int level) {
        // level must lie in 0..6, or the lookup throws. Levels 0 and 1 share the lowest prize, and
        // levels 5 and 6 share the highest.
        int prizes[] = new int[7];
        prizes[0] = 10000;
        prizes[1] = 10000;
        prizes[2] = 25000;
        prizes[3] = 100000;
        prizes[4] = 500000;
        prizes[5] = 1500000;
        prizes[6] = 1500000;
        return prizes[level];
    }

    // Row of the given reel crossed by a payline.
    private static int getPaylineRow(int payline, int reel) {
        // Payline 0 is row 8, 1 is row 7 and 2 is row 9. Payline 3 runs 7, 8, 9 across reels 0..2
        // and payline 4 runs 9, 8, 7. Any other payline gives -1.
        int row = -1;
        switch(payline) {
            default:
                break;
            case 0:
                row = 8;
                break;
            case 1:
                row = 7;
                break;
            case 2:
                row = 9;
                break;
            case 3:
                // Reels other than 0 and 1 are treated as reel 2 on both diagonals.
                row = 7 + (reel != 0 ? reel != 1 ? 2 : 1 : 0);
                break;
            case 4:
                row = 7 + (reel != 0 ? reel != 1 ? 0 : 1 : 2);
                break;
        }
        return row;
    }
}
