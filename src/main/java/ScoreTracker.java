public final class ScoreTracker {
    public boolean pending;
    public int tier = 1;
    public boolean changed;
    public int score;
    public int[] counters = null;
    public boolean zeroTierNotified;
    public int baseLevel;
    public int bonusCount;

    public static void markChanged(boolean b, ScoreTracker o) {
        int f = 0;
        if (o.tier == 0) {
            if (!o.zeroTierNotified) {
                f = 1;
            } else {
                f = 0;
            }
        }
        if (f != 0) {
            o.zeroTierNotified = true;
        }
        // Tier 0 sets changed only the first time it is reached, unless b asks for it.
        o.changed = f != 0 || b;
    }

    public ScoreTracker() {
        tier = 1;
        counters = new int[4];
        baseLevel = 1;
        tier = 1;
        this.score = 0;
        // A new tracker starts at 5000 points with four counters of 5.
        addScore(5000, this);
        for (int i = 0; i < 4; i++) {
            counters[i] = 5;
        }
    }

    public static boolean isAtZero(TimedState o) {
        int score = GameSession.getScore(o.context);
        return o.getRawValue() + score <= 0;
    }

    public static int getTierThreshold(int level) {
        // The level must be 0 to 6, or the array lookup throws.
        return new int[]{10, 250, 2500, 10000, 50000, 100000, 100000}[level];
    }

    public static void addScore(int delta, ScoreTracker o) {
        int score = o.score + delta;
        o.pending = false;
        o.score = score;
        // Only the upper end is capped; a negative delta can take the score below zero.
        if (o.score > 99999999) o.score = 99999999;
    }

    public static int getTierScoreBase(int tier) {
        return new int[]{-50000, 1, 10001, 50001, 250001, 1000001, 1000001}[tier];
    }
}
