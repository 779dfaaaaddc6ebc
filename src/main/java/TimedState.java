/**
 * Base for a round-based game that steps through numbered states, with state 5 ending the run.
 * runStateMachine moves to the next state and applies side effects on entry, such as tier updates,
 * round counting and a possible random choice of pendingState. It then reports the new state
 * through handleEvent. pendingState scales round deltas, and roundWin and roundNet track the
 * round's result. The shared GameSession holds the score, tier and inventory bits that subclasses
 * act on through the abstract hooks.
 */
public abstract class TimedState extends DelegatingWidget {
    public boolean active;
    public int roundNet;
    public int roundWin;

    public int state;
    /**
     * -1 means no scaling; 0 doubles and 1 triples round deltas in scaleByState.
     */
    public int pendingState;

    /**
     * Lets reset skip onResume on its first call.
     */
    public boolean firstRun;

    public static boolean isNetLoss(TimedState game) {
        return game.roundNet < 0;
    }

    public GameSession context;

    public TimedState(GameSession context) {
        this.context = context;
        state = 0;
        pendingState = -1;
        firstRun = true;
    }

    public abstract void handleInput(NodeVisitor visitor);

    /**
     * Sends event 5 carrying the state just entered, so handlers see the new state number.
     */
    public void beginState() {
        handleEvent(null, 5, state);
    }

    /**
     * True only below 5, so states 6 to 9 also report no steps left.
     */
    public boolean hasRemainingSteps() {
        return state < 5;
    }

    public abstract void onStep(int input);
    public abstract int getRawValue();
    public abstract boolean isReady();

    /**
     * Weights for the random pick in runStateMachine; with these defaults, states 0 and 1 get 50
     * and 40 out of 100, and the others get none.
     */
    public int getStepCost(int state) {
        if (state == 0) return 50;
        if (state == 1) return 40;
        return 0;
    }

    public int scaleForState(int value) {
        return scaleByState(value, this);
    }

    /**
     * E.g. pendingState 1 turns 10 into 30; any other pending value leaves value as it is.
     */
    public static int scaleByState(int value, TimedState game) {
        int pending = game.pendingState;
        if (pending == 0) {
            value *= 2;
        } else if (pending == 1) {
            value *= 3;
        }
        return value;
    }

    public abstract int getCurrentValue();
    public abstract void setCurrentValue(int value);

    public void applyValue(int value) {
        setCurrentValue(value);
    }

    // Commands 22, 23 and 24 add to, subtract from or set the score in thousands
    public boolean applyCommand(int cmd, int arg) {
        ScoreTracker stats = context.stats;
        boolean handled = false;
        if (cmd == 22 || cmd == 23 || cmd == 24) {
            int delta;
            if (22 == cmd) {
                delta = arg * 1000;
            } else if (23 == cmd) {
                delta = arg * -1000;
            } else {
                // Setting is applied as a delta: arg 3 with score 5000 gives -2000, leaving 3000.
                delta = arg * 1000 - stats.score;
            }
            stats.score += delta;
            handled = true;
        }
        return handled;
    }

    /**
     * The scaled delta goes into both roundWin and roundNet, so both see the same doubling or
     * tripling.
     */
    public static void addDelta(int delta, TimedState game) {
        delta = game.scaleForState(delta);
        game.roundWin += delta;
        game.roundNet += delta;
    }

    public abstract int getMinValue();
    public abstract boolean isAtLimit();

    public int getMaxValue() {
        return getCurrentValue();
    }

    public boolean hasWon() {
        return roundWin > 0;
    }

    public abstract void resetCounter();

    public abstract void onReset();

    public void onResume() {}

    public void onPause() {}

    public void restart() {
        onStep(0);
    }

    /**
     * Bounds score plus raw value between getMinValue and the current tier's threshold, e.g. tier
     * 2 with score 3000 and raw 100 gives 2500. When that sum is zero or below, isAtZero makes it
     * return the threshold.
     */
    public int getClampedValue() {
        int min = getMinValue();
        int max = ScoreTracker.getTierThreshold(GameSession.getTier(context));
        int value = GameSession.getScore(context) + getRawValue();
        if (ScoreTracker.isAtZero(this)) {
            return max;
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * True when the clamped value differs from the minimum.
     */
    public boolean isClamped() {
        return getMinValue() != getClampedValue();
    }

    /**
     * The minimum is checked first, so a current value below min is raised even if the maximum is
     * lower.
     */
    public void clampToRange() {
        int current = getCurrentValue();
        int min = getMinValue();
        if (current < min) {
            setCurrentValue(min);
        } else {
            int max = getClampedValue();
            if (current > max) {
                setCurrentValue(max);
            }
        }
    }

    /**
     * onResume runs on every reset except the first.
     */
    public void reset() {
        if (!firstRun) {
            onResume();
        }
        firstRun = false;
        roundWin = 0;
        roundNet = 0;
        // The raw value is taken off the score and put into roundNet, so the two stay balanced.
        int value = -getRawValue();
        ScoreTracker.addScore(value, context.stats);
        roundNet = value + roundNet;
        // Passing false means changed is set only when tier 0 is reached for the first time.
        ScoreTracker.markChanged(false, context.stats);
    }

    public static boolean isAllowed(int bit, TimedState game) {
        return BitSet8.hasBit(bit, game.context.inventory);
    }

    /**
     * Index must be 0 to 3, the size of the counters array built by ScoreTracker.
     */
    public static int getTableEntry(int index, TimedState game) {
        return game.context.stats.counters[index];
    }

    public static void setTableEntry(int index, int value, TimedState game) {
        game.context.stats.counters[index] = value;
    }

    public static void setMode(int bit, TimedState game) {
        GameSession session = game.context;
        session.inventory = BitSet8.withBit(bit, session.inventory);
    }

    /**
     * Performs one step and returns false, doing nothing, once the state is 5. Exit actions for
     * the current state run first, then the next state is chosen and its entry actions run, then
     * the state is stored and beginState reports it.
     */
    public static boolean runStateMachine(TimedState game) {
        int current = game.state;
        int next = current;
        boolean advancing = current != 5;
        if (advancing) {
            // Leaving 0 sets inventory bit 4, leaving 1 resets the counter, and leaving 2 turns a
            // pending flag into a reset to score 100 and tier 1.
            if (current == 0) {
                GameSession session = game.context;
                session.inventory = BitSet8.withBit(4, session.inventory);
            } else if (current == 1) {
                game.resetCounter();
            } else if (current == 2) {
                ScoreTracker stats = game.context.stats;
                if (stats.pending) {
                    stats.score = 100;
                    stats.tier = 1;
                    stats.pending = false;
                }
            }
            // State 9 moves to 2 once no new achievement is left to show; otherwise it stays at 9.
            if (current == 9) {
                Achievements achievements = ((StoreScreen) hrcc.instance.engine).context.session.achievements;
                int incomplete;
                if (Achievements.firstNewlyUnlocked(achievements) != 11) {
                    incomplete = 1;
                } else {
                    incomplete = 0;
                }
                if (incomplete == 0) {
                    next = 2;
                }
            } else {
                next++;
            }
            // Entering 2 recomputes the tier. Before that, a score below -100 sets pending, once
            // only, and bumps bonusCount, capped at 99999999.
            if (next == 2) {
                ScoreTracker stats = game.context.stats;
                if (stats.score < -100 && !stats.pending) {
                    stats.pending = true;
                    int bonus = stats.bonusCount + 1;
                    if (99999999 < bonus) {
                        bonus = 99999999;
                    }
                    stats.bonusCount = bonus;
                }
                stats = game.context.stats;
                int newTier = stats.tier;
                // The climb starts from the current tier and only goes up, so apart from dropping
                // to 0 below score 1, the tier never falls here. E.g. tier 1 at score 60000 climbs
                // to 3 and stops at the 250001 base.
                if (stats.score < ScoreTracker.getTierScoreBase(1)) {
                    newTier = 0;
                } else {
                    while (newTier < 5) {
                        if (stats.score >= ScoreTracker.getTierScoreBase(newTier + 1)) {
                            newTier++;
                        }
                        else {
                            break;
                        }
                    }
                    // Tier 6 needs tier 5, a count of 11 unlocked achievements and a score of at
                    // least 10000001.
                    if (newTier == 5 && Achievements.countUnlocked(
                            ((StoreScreen) hrcc.instance.engine).context.
                            session.achievements) == 11 &&
                            stats.score >= 10000001)
                    newTier = 6;
                }
                // Only a rise forces changed; a fall leaves it to markChanged's first-zero rule.
                boolean raised = false;
                if (newTier != stats.tier) {
                    if (newTier > stats.tier) {
                        raised = true;
                    } else {
                        raised = false;
                    }
                    stats.tier = newTier;
                }
                ScoreTracker.markChanged(raised, stats);
            } else if (next == 3) {
                GameSession session = game.context;
                IntHolder previous = session.roundCount;
                game.pendingState = -1;
                IntHolder advanced = new IntHolder(previous.value + 1);
                // From the 15th round on there is a 5% chance of a random choice
                boolean lucky = advanced.value >= 15 &&
                        RandomUtil.nextShort((short) 1, (short) 100) <= 5;
                // A ready slot 16 forces a pick even before round 15, and its mode wins over the
                // roll.
                if (lucky || ((StoreScreen) hrcc.instance.engine)
                        .context.slots.slots[16].isReady()) {
                    IntervalBuffer forced = ((StoreScreen) hrcc.instance.engine).context.slots.slots[16];
                    int chosen;
                    if (forced.isReady()) {
                        chosen = forced.mode;
                    } else {
                        // Costs are taken off for candidates 5 down to 0 until the roll goes
                        // negative. With the default costs, a roll of 45 passes 1 (45-40=5) and
                        // stops at 0 (5-50<0); a roll of 95 leaves 5 after both, so chosen stays
                        // -1.
                        int roll = RandomUtil.nextInt(0, 99);
                        chosen = -1;
                        for (int candidate = 5; candidate >= 0; candidate--) {
                            roll -= game.getStepCost(candidate);
                            if (roll < 0) {
                                chosen = candidate;
                                break;
                            }
                        }
                    }
                    game.pendingState = chosen;
                }
                session.roundCount = advanced;
            } else if (next == 7) {
                game.advance();
            }
            else if (next == 8) {
                game.onPause();
            }
            // The state is stored before beginState, so event 5 carries the new number;
            // clampToRange and reset run after the event.
            game.state = next;
            game.beginState();
            if (next == 4) {
                game.clampToRange();
            } else if (next == 5) {
                game.reset();
            }
        }
        return advancing;
    }

    /**
     * Statistics see every round, but achievements only when score plus raw value is above zero.
     * roundWin is added last through addScore, so it is capped and clears pending.
     */
    public void advance() {
        handleInput(((StoreScreen) hrcc.instance.engine).context.statsCollector);
        Achievements achievements = context.achievements;
        if (!ScoreTracker.isAtZero(this)) {
            handleInput(achievements);
        }
        ScoreTracker.addScore(roundWin, context.stats);
    }
}
