public final class GameSession {
    public Achievements map;
    public BitSet8 inventory;
    public ScoreTracker stats = new ScoreTracker();
    public IntHolder timer;

    /**
     * Every session starts with empty achievements, inventory and timer.
     */
    public GameSession() {
        this.map = new Achievements();
        this.inventory = new BitSet8();
        this.timer = new IntHolder();
  }

    public static int getScore(GameSession c) {
        return c.stats.score;
    }

    public static int getLevel(GameSession c) {
        return c.stats.tier;
    }

}
