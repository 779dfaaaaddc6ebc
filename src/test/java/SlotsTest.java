import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11: slots, OptionsPanel(46) with ReelView on ReelGame, TurnScene for the lines. */
public class SlotsTest {
    // the rows each line reads (ReelGame: 0 middle, 1 top, 2 bottom, 3 and 4 the diagonals)
    static final int[][] LINES = {{8, 8, 8}, {7, 7, 7}, {9, 9, 9}, {7, 8, 9}, {9, 8, 7}};

    /** The pay table as the rules page states it, per line, in line bets. */
    static int pays(int a, int b, int c) {
        // Three of a kind pays by the symbol, so symbols 0 and 1 pay nothing even when matched.
        // For example, 4 4 4 pays 20 line bets.
        if (a == b && b == c) {
            return new int[] {0, 0, 10, 10, 20, 30, 75, 100, 150, 175}[a];
        }
        // The two-9 case must be tested before the single 9. For example, 9 9 8 pays 5 and 9 6 9
        // pays 3.
        return a == 9 && b == 9 ? 5 : a == 9 ? 3 : 0;
    }

    static OptionsPanel panel() {
        return (OptionsPanel) Driver.top();
    }

    static ReelGame game() {
        return (ReelGame) panel().model;
    }

    /** Fires through the dialogs (and "Select" in states 0 and 4) until the model is in `state` with nothing open, or the menu is up. */
    static void fireUntil(int state, boolean menu) throws InterruptedException {
        // Gives up after 150 polls of 200 ms, about 30 s.
        for (int i = 0; i < 150; i++) {
            int v = Driver.view();
            if (menu ? v == 2 : v == 0 && game().state == state) {
                return;
            }
            // Select is pressed only on a dialog or in states 0 and 4, so no other keys reach the
            // game.
            if (v == 1 || v == 0 && (game().state == 0 || game().state == 4)) {
                Driver.press(5);
            }
            Thread.sleep(200);
        }
        fail("no " + (menu ? "menu" : "state " + state) + ": state " + game().state + ", phase " + game().phase);
    }

    /** Spins from the menu; once the reels stop (phase 4) returns the win, checked line by line against the pay table. */
    static int spin() throws InterruptedException {
        Driver.press(5);
        // Waits up to 100 × 100 ms. If phase 4 never comes, the state check below fails instead.
        for (int i = 0; i < 100 && game().phase != 4; i++) {
            Thread.sleep(100);
        }
        // The grid, mask and win are read in one block under hrcc.instance, so all three come from
        // the same model.
        synchronized (hrcc.instance) {
            ReelGame g = game();
            assertTrue(g.state >= 6);
            int win = 0;
            int mask = 0;
            // Only the first getLineCount lines count. Row order in LINES must match the bit order
            // of winMask.
            for (int line = 0; line < ReelGame.getLineCount(g); line++) {
                int[] r = LINES[line];
                int pay = pays(ReelGame.getCell(0, r[0], g), ReelGame.getCell(1, r[1], g), ReelGame.getCell(2, r[2], g));
                // Pay is counted in line bets. For example, 4 4 4 at a line bet of 10 adds 200.
                win += pay * g.getCurrentValue();
                mask |= pay > 0 ? 1 << line : 0;
            }
            assertEquals(mask, g.winMask);
            assertEquals(win, g.roundWin);
            return win;
        }
    }

    @Test
    public void twoSpinsWithOneAndThreeLinesFromTheMainMenu() throws Exception {
        Driver.home();
        synchronized (hrcc.instance) {
            Driver.chips(3, 5).stats.lineCount = 1;
        }
        // the picker's "Slots" (TabIcons turns 6 into 55); the menu opens with the stake taken
        Driver.enter(55, 46);
        fireUntil(5, true);
        int score = GameSession.getScore(Driver.menu().session);
        int win = spin();
        fireUntil(4, false);
        // The stake is already gone from score, so the round adds only the win.
        assertEquals(score + win, GameSession.getScore(Driver.menu().session));

        // next round: down to "Lines", two more with the right key; stakes 5, then 10 more
        fireUntil(5, true);
        Driver.press(2);
        Driver.press(5);
        Driver.waitView(1);
        assertTrue(panel().activeTransition instanceof TurnScene);
        Driver.press(4);
        Driver.press(4);
        Driver.press(5);
        fireUntil(5, true);
        assertEquals(3, ReelGame.getLineCount(game()));
        // Three lines at 5 each take 15.
        assertEquals(score + win - 15, GameSession.getScore(Driver.menu().session));
        score = GameSession.getScore(Driver.menu().session);
        win = spin();
        fireUntil(4, false);
        assertEquals(score + win, GameSession.getScore(Driver.menu().session));
        Driver.run(-68);
    }

    /** A round of a fresh ReelGame up to its scoring, with the middle row fixed by command 21. */
    static ReelGame round(int lines, int lineBet, int cheat) throws Exception {
        Driver.boot();
        GameSession s = new GameSession();
        // 5000 covers the largest stake here, 250 on one line.
        s.stats.score = 5000;
        s.stats.lineCount = lines;
        ReelGame g = new ReelGame(s);
        g.target = new EventHandler();
        synchronized (hrcc.instance) {
            g.setCurrentValue(lineBet);
            assertTrue(g.applyCommand(21, cheat));
            // Steps until the round waits in state 5, then the two steps after that must reach
            // state 6.
            while (g.state != 5) {
                g.onStep(0);
            }
            g.onStep(45);
            g.onStep(0);
        }
        assertEquals(6, g.state);
        assertEquals(5000 - lines * lineBet, s.stats.score);
        return g;
    }

    @Test
    public void fixedWindowsScoreByThePayTable() throws Exception {
        // 4 4 4 in the middle row; the rest of the window is the first one: 8s on top, 7s below
        ReelGame g = round(5, 10, 105);
        assertEquals((20 + 150 + 100) * 10, g.roundWin);
        assertEquals(7, g.winMask);
        // 9 9 8 pays the partial line, 9 6 9 only the 9 on the first reel
        assertEquals(5 * 10, round(1, 10, 112).roundWin);
        assertEquals(3 * 10, round(1, 10, 111).roundWin);
        // 2 6 4 loses
        g = round(1, 10, 113);
        assertEquals(0, g.roundWin);
        assertEquals(0, g.winMask);
        assertFalse(g.hasWon());
    }

    @Test
    public void nineNineNinePaysTheJackpotOnlyAtTheHighestLineBet() throws Exception {
        ReelGame g = round(1, 250, 110);
        // The extra 10000 comes only at line bet 250. At 10 the round pays 175 × 10 and stays not
        // ready.
        assertEquals(175 * 250 + 10000, g.roundWin);
        assertEquals(0, g.jackpotState);
        assertTrue(g.isReady());
        g = round(1, 10, 110);
        assertEquals(175 * 10, g.roundWin);
        assertEquals(1, g.jackpotState);
        assertFalse(g.isReady());
    }
}
