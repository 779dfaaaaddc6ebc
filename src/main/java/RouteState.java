/**
 * Roulette model, American wheel: pockets 0..36 and 00 (= 37). The table has 161 bet spots; the
 * cursor packs the spot's kind in bits 0-2, its x in bits 3-7 and its z in bits 8-10, with
 * the sizes of each kind from CodeTables. Spot (kind, x, z) is spots[base(kind) + z * width + x],
 * where base(kind) is the number of spots of the kinds before it; each entry lists the numbers the
 * spot covers. Up to 20 bets: betSpots[i] is a spot (packed like cursor), betChips[i] the chips
 * on it.
 */
public final class RouteState extends TimedState {
    public IntPool[] spots = new IntPool[161];

    // state 5: 0 betting, 1 chips for the spot, 2 the table is full, 3 menu, 4 spin, 5 result, 6 settled
    // (also before the first round, as betting opens only in state 5)
    public int stage = 6;
    public int betCount;
    // bets that won at the last settlement
    public int winningBets;
    public int cursor;
    // the position left by the last move between kinds, and that move's direction
    public int returnSpot;
    public int lastDirection;
    public int[] betSpots = new int[20];
    public int[] betChips = new int[20];
    // winning pocket, 0..37
    public int winningPocket;
    // a single-number bet won
    public boolean singleWin;

    public RouteState(GameSession session) {
        super(session);
        // The cursor starts on number 3 (kind 3, x 0, z 0).
        cursor = 3;
        // No move between kinds has happened yet, so the return position is the start.
        returnSpot = cursor;
        lastDirection = -1;
    }

    public final void handleInput(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public final void beginState() {
        // In state 5 the stage is reported with event 7 instead of the inherited entry.
        if (state == 5) {
            handleEvent(null, 7, stage);
        } else {
            super.beginState();
        }
    }

    public final boolean hasRemainingSteps() {
        // Until the wheel spins the bets can still be taken back.
        if (stage >= 4 && !super.hasRemainingSteps()) return false;
        return true;
    }

    public static IntPool getSpot(int pos, RouteState o) {
        // pos 0x113 (3 | 2 << 3 | 1 << 8) gives kind 3, x 2, z 1.
        int kind = BitUtil.extractBits(pos, 7, 0);
        int x = BitUtil.extractBits(pos, 0xF8, 3);
        int z = BitUtil.extractBits(pos, 0x700, 8);
        int base = 0;
        // The spots of all lower kinds come first, so their column × row counts add up to this
        // kind's first index.
        for (int k = 0; k < kind; k++) {
            base += CodeTables.getColumnCount(k) * CodeTables.getRowCount(k);
        }
        return o.spots[base + z * CodeTables.getColumnCount(kind) + x];
    }

    // index of the bet on the cursor spot, or -1
    private static int findCursorBet(RouteState o) {
        // A spot holds at most one bet, because applyValue changes an existing bet instead of
        // adding a second.
        for (int i = o.betCount - 1; i >= 0; i--) {
            if (o.betSpots[i] == o.cursor) return i;
        }
        return -1;
    }

    public static int getCursorChips(RouteState o) {
        int i = findCursorBet(o);
        return i < 0 ? 0 : o.betChips[i];
    }

    public final boolean isHighlighted() {
        return getCursorChips(this) > 0;
    }

    /**
     * The spot reached by leaving pos in direction dir (0 up, 1 down, 2 left, 3 right): the
     * nearest spot ahead on the table, sideways distance counting half. pos when there is none.
     */
    public static int nextSpot(int pos, int dir, RouteState o) {
        short[] from = CodeTables.getCellCoords(pos);
        int best = pos;
        int bestScore = Integer.MAX_VALUE;
        // Every spot is scored, the current one included. It is never chosen, because its ahead
        // distance is 0.
        for (int kind = 0; kind < 8; kind++) {
            for (int z = 0; z < CodeTables.getRowCount(kind); z++) {
                for (int x = 0; x < CodeTables.getColumnCount(kind); x++) {
                    int p = kind | x << 3 | z << 8;
                    short[] to = CodeTables.getCellCoords(p);
                    int dx = to[0] - from[0];
                    int dy = to[1] - from[1];
                    int ahead = dir == 0 ? -dy : dir == 1 ? dy : dir == 2 ? -dx : dx;
                    int aside = dir < 2 ? dx : dy;
                    if (aside < 0) aside = -aside;
                    // A spot 4 ahead and 2 aside scores 10 and beats one 2 ahead and 8 aside,
                    // which scores 12. On equal scores the first one found wins.
                    int score = 2 * ahead + aside;
                    if (ahead > 0 && score < bestScore) {
                        bestScore = score;
                        best = p;
                    }
                }
            }
        }
        return best;
    }

    /**
     * A stamp of what HudRenderer draws (stage, cursor, winning pocket and bets); it changes when
     * the HUD must be repainted.
     */
    public static int drawStamp(RouteState o) {
        // The stamp only has to change when something drawn changes. int overflow just wraps.
        int stamp = o.stage << 11 ^ o.cursor ^ o.winningPocket << 14 ^ o.betCount << 20;
        for (int i = o.betCount - 1; i >= 0; i--) {
            stamp = stamp * 31 + o.betSpots[i];
            stamp = stamp * 31 + o.betChips[i];
        }
        return stamp;
    }

    public final void onStep(int input) {
        // The stage changes only when runStateMachine returns false.
        if (!TimedState.runStateMachine(this)) {
            // 65 opens the chips of the cursor spot, 37 says the table is full, 30 opens the menu;
            // 73, 64, 38 and 31 go back to betting, 32 spins, 33 takes all bets back. Any other
            // input ends the spin (4) or the result (5).
            int next = stage;
            if (input == 65) {
                next = 1;
            } else if (input == 37) {
                next = 2;
            } else if (input == 30) {
                next = 3;
            } else if (input == 73 || input == 64 || input == 38 || input == 31) {
                next = 0;
            } else if (input == 32) {
                next = 4;
            } else if (input == 33) {
                // The stake is read before betCount is cleared. Read afterwards it would be 0 and
                // nothing would be refunded.
                int raw = getRawValue();
                betCount = 0;
                ScoreTracker.addScore(raw, context.stats);
                roundNet += raw;
                next = 0;
            } else if (stage == 4 || stage == 5) {
                next = stage + 1;
            }
            if (next == 4) {
                // The pocket is drawn on entering the spin, before beginState reports stage 4.
                winningPocket = RandomUtil.nextInt(0, 37);
            }
            stage = next;
            beginState();
            // Stage 6 pays the bets through onReset, then leaves state 5 for state 6.
            if (next == 6) {
                onReset();
                state = 6;
                beginState();
            }
        }
    }

    public final int getRawValue() {
        // The stake is all chips on the table, in states 5 and 6 only.
        int total = 0;
        // Outside states 5 and 6 the bets count as no stake.
        if (state >= 5 && state < 7) {
            for (int i = betCount - 1; i >= 0; i--) {
                total += betChips[i];
            }
        }
        return total;
    }

    public final int getCurrentValue() {
        return TimedState.getTableEntry(1, this);
    }

    public final void setCurrentValue(int v) {
        TimedState.setTableEntry(1, v, this);
    }

    // the chips on the cursor spot, which the bet panel changes
    public final int getMaxValue() {
        return getCursorChips(this);
    }

    /**
     * The most the cursor spot can hold: its chips plus the score, within the tier's maximum.
     */
    public final int getClampedValue() {
        // Score 100, 20 chips on the spot and a tier maximum of 50 give 50. A negative sum gives
        // 0.
        int max = ScoreTracker.getTierThreshold(GameSession.getTier(context));
        int room = GameSession.getScore(context) + getCursorChips(this);
        if (room > max) room = max;
        if (room < 0) room = 0;
        return room;
    }

    /**
     * Puts v chips on the cursor spot (0 takes its bet away); the change of stake goes to the score
     * and the timer. A positive v is also kept as the chips for the next spot.
     */
    public final void applyValue(int v) {
        // The stake is read before the change. delta is old minus new, so adding 10 chips takes 10
        // from the score and removing a bet gives its chips back.
        int raw = getRawValue();
        if (v > 0) {
            super.applyValue(v);
        }
        int i = findCursorBet(this);
        if (i < 0) {
            if (v > 0) {
                betSpots[betCount] = cursor;
                betChips[betCount] = v;
                betCount++;
            }
        } else if (v > 0) {
            betChips[i] = v;
        } else {
            // The last bet moves into the freed slot, so the order of bets is not kept.
            betCount--;
            betSpots[i] = betSpots[betCount];
            betChips[i] = betChips[betCount];
        }
        int delta = raw - getRawValue();
        ScoreTracker.addScore(delta, context.stats);
        roundNet += delta;
    }

    public final boolean isReady() {
        // a win on a single number
        return hasWon() && singleWin;
    }

    // 0 chips: the bet panel can take a spot's bet away
    public final int getMinValue() {
        return 0;
    }

    public final boolean isAtLimit() {
        return TimedState.isAllowed(1, this);
    }

    public final void resetCounter() {
        TimedState.setMode(1, this);
    }

    /**
     * Settles the bets on winningPocket: a spot covering n numbers pays 36/n - 1 to 1 plus the
     * stake back, that is weight * (36 / n), so 35 to 1 on one number, 6 to 1 on the five-number
     * line, 1 to 1 on 18.
     */
    public final void onReset() {
        int win = 0;
        winningBets = 0;
        singleWin = false;
        for (int i = betCount - 1; i >= 0; i--) {
            IntPool spot = getSpot(betSpots[i], this);
            for (int j = spot.count - 1; j >= 0; j--) {
                if (spot.items[j] == winningPocket) {
                    win += betChips[i] * (36 / spot.count);
                    winningBets++;
                    if (spot.count == 1) singleWin = true;
                }
            }
        }
        // Payment happens after the loop, as one addDelta for all winning bets.
        TimedState.addDelta(win, this);
    }

    public final void reset() {
        // A new round starts with an empty table at stage 0.
        betCount = 0;
        winningBets = 0;
        singleWin = false;
        stage = 0;
        beginState();
        super.reset();
    }
}
