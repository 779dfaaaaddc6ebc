/**
 * Holds a score, a tier from 0 to 6, four counters and bonus and line counts, with helpers that
 * add score under a cap and look up per-tier tables; TimedState reads and changes these fields as
 * its rounds move on.
 */
public final class ScoreTracker {
    public boolean pending;
    public int tier = 1;
    public boolean changed;
    public int score;
    public int[] counters = null;
    public boolean zeroTierNotified;
    public int lineCount;
    public int bonusCount;

    public static void markChanged(boolean force, ScoreTracker tracker) {
        int firstZero = 0;
        if (tracker.tier == 0) {
            if (!tracker.zeroTierNotified) {
                firstZero = 1;
            } else {
                firstZero = 0;
            }
        }
        if (firstZero != 0) {
            tracker.zeroTierNotified = true;
        }
        // Tier 0 sets changed only the first time it is reached, unless force asks for it.
        tracker.changed = firstZero != 0 || force;
    }

    /**
     * Starts at score 5000 through addScore, which also clears pending, with tier 1 and every
     * counter at 5.
     */
    public ScoreTracker() {
        tier = 1;
        counters = new int[4];
        lineCount = 1;
        tier = 1;
        this.score = 0;
        addScore(5000, this);
        for (int i = 0; i < 4; i++) {
            counters[i] = 5;
        }
    }

    public static boolean isAtZero(TimedState state) {
        int score = GameSession.getScore(state.context);
        return state.getRawValue() + score <= 0;
    }

    public static int getTierThreshold(int level) {
        // Indexed by tier 0 to 6; a tier outside that range throws ArrayIndexOutOfBoundsException.
        return new int[]{10, 250, 2500, 10000, 50000, 100000, 100000}[level];
    }

    /**
     * Caps the score at 99999999 but sets no lower bound, and any call clears pending.
     */
    public static void addScore(int delta, ScoreTracker tracker) {
        int score = tracker.score + delta;
        tracker.pending = false;
        tracker.score = score;
        if (tracker.score > 99999999) tracker.score = 99999999;
    }

    /**
     * Lowest score for each tier; runStateMachine climbs while the score reaches the next entry,
     * e.g. 60000 passes 10001 and 50001 but not 250001.
     */
    public static int getTierScoreBase(int tier) {
        return new int[]{-50000, 1, 10001, 50001, 250001, 1000001, 1000001}[tier];
    }
}
