/*
 * JUnit test that swaps a fresh StatsCollector and GameSession into the menu context before each
 * test and puts the originals back afterwards, so the rounds recorded here start from empty
 * counters. The test drives two roulette rounds and one poker round straight through their state
 * objects' advance calls. It checks the per-game counters, the totals, the score and an
 * achievement slot. It then opens the statistics screen and reads its grid cells by caption,
 * pressing key 4 between reads.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Issue 14: rounds handed to StatsCollector and Achievements, and the statistics screen. */
public class StatsTest {
    StatsCollector oldStats;
    GameSession oldSession;

    @Before
    public void fresh() throws Exception {
        Driver.home();
        GameContext2 m = Driver.menu();
        synchronized (hrcc.instance) {
            // The originals are kept so that restore can put back the same objects; without it,
            // later tests would see this test's fresh collector and session.
            oldStats = m.statsCollector;
            oldSession = m.session;
            m.statsCollector = new StatsCollector();
            m.session = new GameSession();
        }
    }

    @After
    public void restore() {
        GameContext2 m = Driver.menu();
        synchronized (hrcc.instance) {
            m.statsCollector = oldStats;
            m.session = oldSession;
        }
    }

    /** The figure of the grid cell with this caption, or null. */
    static String figure(StatsScreen s, String caption) {
        // Linear search over the grid; in each cell, child 0 holds the caption and child 1 the
        // figure.
        for (int i = 0; i < s.grid.count; i++) {
            ChildContainer cell = (ChildContainer) MenuList.itemAt(i, s.grid);
            if (Driver.text((TextBlock) ChildContainer.childAt(0, cell)).equals(caption)) {
                return Driver.text((TextBlock) ChildContainer.childAt(1, cell));
            }
        }
        return null;
    }

    @Test
    public void roundsOfTwoGamesCountAndShow() throws Exception {
        GameContext2 m = Driver.menu();
        GameSession session = m.session;
        int score = GameSession.getScore(session);
        synchronized (hrcc.instance) {
            // roulette: a single-number win of 360 (net 350), then a lost round of 20
            RouteState r = new RouteState(session);
            r.roundWin = 360;
            r.roundNet = 350;
            r.singleWin = true;
            r.betCount = 1;
            r.advance();
            // the single-number win unlocks "Roulette" (slot 4), new (1) until the next round
            assertEquals(1, session.achievements.slots[4].value);
            r = new RouteState(session);
            r.roundNet = -20;
            r.advance();
            // poker: a top hand at the highest bet, 50 paid (net 40)
            PokerGame p = new PokerGame(session);
            p.roundWin = 50;
            p.roundNet = 40;
            p.hand.jackpot = 1;
            p.advance();
        }
        StatsCollector s = m.statsCollector;
        // Roulette sits at index 1 and poker at index 2. sums[1] is the nets 350 + (-20) = 330.
        // The score instead rises by the paid wins, 360 + 0 + 50 = 410.
        assertEquals(2, s.counts[1]);
        assertEquals(1, s.winCounts[1]);
        assertEquals(330, s.sums[1]);
        assertEquals(350, s.biggestWins[1]);
        assertEquals(1, s.counts[2]);
        assertEquals(1, s.maxStreaks[2]);
        assertEquals(1, s.pokerJackpotCount);
        // 390 is the positive nets 350 + 40, and 20 is the lost roulette round's net.
        assertEquals(390, s.positiveTotal);
        assertEquals(20, s.negativeTotal);
        assertEquals(score + 410, GameSession.getScore(session));
        assertEquals(2, session.achievements.slots[4].value);

        Driver.run(8);
        assertTrue(Driver.waitScene(14, 10000));
        StatsScreen screen = (StatsScreen) Driver.top();
        assertEquals("$" + (score + 410), figure(screen, "Chips"));
        assertEquals(Achievements.countUnlocked(session.achievements) + "/11", figure(screen, "Achievements"));
        assertEquals("Roulette", figure(screen, "Best game"));
        assertEquals("Roulette", figure(screen, "Most played"));
        Driver.press(4);
        Driver.press(4);
        assertEquals("2", figure(screen, "Rounds"));
        assertEquals("$330", figure(screen, "Sum"));
        // One win in two roulette rounds gives 50%.
        assertEquals("50%", figure(screen, "Wins"));
        Driver.press(4);
        assertEquals("1", figure(screen, "Jackpots"));
        Driver.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }
}
