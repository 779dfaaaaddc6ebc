/**
 * Holds one player's progress, each part created fresh with the session: achievements, an
 * inventory bitset, a round counter and a score tracker, whose score and tier the two static
 * getters read.
 */
public final class GameSession {
    public Achievements achievements;
    public BitSet8 inventory;
    public ScoreTracker stats = new ScoreTracker();
    public IntHolder roundCount;

    /**
     * Every session starts with empty achievements, inventory and round count.
     */
    public GameSession() {
        this.achievements = new Achievements();
        this.inventory = new BitSet8();
        this.roundCount = new IntHolder();
  }

    public static int getScore(GameSession session) {
        return session.stats.score;
    }

    public static int getTier(GameSession session) {
        return session.stats.tier;
    }

}
