public abstract class TimedState extends DelegatingWidget {
    public boolean active;
    public int timer;
    public int elapsed;

    public int state;
    public int pendingState;

    public boolean firstRun;

    public static boolean isExpired(TimedState o) {
        return o.timer < 0;
    }

    public GameSession context;

    public TimedState(GameSession context) {
        this.context = context;
        state = 0;
        // A pendingState of -1 means no pending choice, so scaleByState leaves values unchanged.
        pendingState = -1;
        firstRun = true;
    }

    public abstract void handleInput(NodeVisitor visitor);

    public void beginState() {
        handleEvent(null, 5, state);
    }

    public boolean hasRemainingSteps() {
        return state < 5;
    }

    public abstract void onStep(int type);
    public abstract int getRawValue();
    public abstract boolean isReady();

    public int getStepCost(int state) {
        // These costs are the weights for the random choice: 50 for state 0, 40 for state 1, and 0
        // for the rest.
        if (state == 0) return 50;
        if (state == 1) return 40;
        return 0;
    }

    public int scaleForState(int i) {
        return scaleByState(i, this);
    }

    /**
     * A pending state of 0 doubles the value and 1 triples it; for example 10 becomes 20 or 30.
     */
    public static int scaleByState(int i, TimedState o) {
        int j = o.pendingState;
        if (j == 0) {
            i *= 2;
        } else if (j == 1) {
            i *= 3;
        }
        return i;
    }

    public abstract int getCurrentValue();
    public abstract void setCurrentValue(int i);

    public void applyValue(int i) {
        setCurrentValue(i);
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
                // With arg 3 and a score of 1200 the delta is 1800, so the score ends at 3000.
                delta = arg * 1000 - stats.score;
            }
            stats.score += delta;
            handled = true;
        }
        return handled;
    }

    public static void addDelta(int delta, TimedState o) {
        delta = o.scaleForState(delta);
        o.elapsed += delta;
        o.timer += delta;
    }

    public abstract int getMinValue();
    public abstract boolean isAtLimit();

    public int getMaxValue() {
        return getCurrentValue();
    }

    public boolean hasTimer() {
        return elapsed > 0;
    }

    public abstract void resetCounter();

    public abstract void onReset();

    public void onResume() {}

    public void onPause() {}

    public void restart() {
        onStep(0);
    }

    /**
     * The result lies between the minimum and the tier threshold, and is the threshold when score
     * plus raw value is zero or less.
     */
    public int getClampedValue() {
        int min = getMinValue();
        int max = ScoreTracker.getTierThreshold(GameSession.getLevel(context));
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

    public boolean isClamped() {
        return getMinValue() != getClampedValue();
    }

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

    public void reset() {
        if (!firstRun) {
            onResume();
        }
        firstRun = false;
        elapsed = 0;
        timer = 0;
        // The raw value is taken off the score and put into the timer, so the two stay balanced.
        int value = -getRawValue();
        ScoreTracker.addScore(value, context.stats);
        timer = value + timer;
        ScoreTracker.markChanged(false, context.stats);
    }

    public static boolean isAllowed(int bit, TimedState o) {
        return BitSet8.hasBit(bit, o.context.inventory);
    }

    public static int getTableEntry(int index, TimedState o) {
        return o.context.stats.counters[index];
    }

    public static void setTableEntry(int index, int value, TimedState o) {
        o.context.stats.counters[index] = value;
    }

    public static void setMode(int bit, TimedState o) {
        GameSession session = o.context;
        session.inventory = BitSet8.withBit(bit, session.inventory);
    }

    /**
     * Moves one step toward state 5 and returns false only when already at 5.
     */
    public static boolean runStateMachine(TimedState o) {
        int current = o.state;
        int next = current;
        boolean cond = current != 5;
        if (cond) {
            if (current == 0) {
                GameSession c = o.context;
                c.inventory = BitSet8.withBit(4, c.inventory);
            } else if (current == 1) {
                o.resetCounter();
            } else if (current == 2) {
                ScoreTracker c = o.context.stats;
                if (c.pending) {
                    c.score = 100;
                    c.tier = 1;
                    c.pending = false;
                }
            }
            // State 9 moves to 2 once no new achievement is left to show; otherwise it stays at 9.
            if (current == 9) {
                Achievements arr = ((StoreScreen) hrcc.instance.engine).menu.session.map;
                int incomplete;
                if (Achievements.firstNewlyUnlocked(arr) != 11) {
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
            if (next == 2) {
                ScoreTracker c = o.context.stats;
                if (c.score < -100 && !c.pending) {
                    c.pending = true;
                    int bonus = c.bonusCount + 1;
                    // The bonus count stops at 99999999, the same cap as the score.
                    if (99999999 < bonus) {
                        bonus = 99999999;
                    }
                    c.bonusCount = bonus;
                }
                c = o.context.stats;
                int newTier = c.tier;
                if (c.score < ScoreTracker.getTierScoreBase(1)) {
                    newTier = 0;
                } else {
                    // Tier rises while the score meets the next base; 10001 reaches tier 2.
                    while (newTier < 5) {
                        if (c.score >= ScoreTracker.getTierScoreBase(newTier + 1)) {
                            newTier++;
                        }
                        else {
                            break;
                        }
                    }
                    // Tier 6 needs tier 5, all 11 achievements and a score of at least 10000001.
                    if (newTier == 5 && Achievements.countUnlocked(
                            ((StoreScreen) hrcc.instance.engine).menu.
                            session.map) == 11 &&
                            c.score >= 10000001)
                    newTier = 6;
                }
                boolean raised = false;
                if (newTier != c.tier) {
                    if (newTier > c.tier) {
                        raised = true;
                    } else {
                        raised = false;
                    }
                    c.tier = newTier;
                }
                ScoreTracker.markChanged(raised, c);
            } else if (next == 3) {
                GameSession session = o.context;
                IntHolder previous = session.timer;
                o.pendingState = -1;
                IntHolder advanced = new IntHolder(previous.value + 1);
                // From the 15th round on there is a 5% chance of a random choice
                boolean lucky = advanced.value >= 15 &&
                        RandomUtil.nextShort((short) 1, (short) 100) <= 5;
                if (lucky || ((StoreScreen) hrcc.instance.engine)
                        .menu.slots.slots[16].isReady()) {
                    IntervalBuffer timer = ((StoreScreen) hrcc.instance.engine).menu.slots.slots[16];
                    int chosen;
                    if (timer.isReady()) {
                        chosen = timer.mode;
                    } else {
                        // Roll is 0 to 99 and states 5 to 2 cost nothing, so a roll below 40 picks
                        // 1 and 40 to 89 picks 0.
                        int roll = RandomUtil.nextInt(0, 99);
                        chosen = -1;
                        for (int candidate = 5; candidate >= 0; candidate--) {
                            roll -= o.getStepCost(candidate);
                            if (roll < 0) {
                                chosen = candidate;
                                break;
                            }
                        }
                    }
                    // This stays -1 when the roll reaches 90 or more.
                    o.pendingState = chosen;
                }
                session.timer = advanced;
            } else if (next == 7) {
                o.advance();
            }
            else if (next == 8) {
                o.onPause();
            }
            // The state is stored before beginState, which sends it as the event value.
            o.state = next;
            o.beginState();
            if (next == 4) {
                o.clampToRange();
            } else if (next == 5) {
                o.reset();
            }
        }
        return cond;
    }

    public void advance() {
        handleInput(((StoreScreen) hrcc.instance.engine).menu.statsCollector);
        Achievements map = context.map;
        if (!ScoreTracker.isAtZero(this)) {
            handleInput(map);
        }
        ScoreTracker.addScore(elapsed, context.stats);
    }
}
