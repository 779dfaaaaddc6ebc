import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 9: roulette, GameBoardScreen(45) with GameScreen3 and HudRenderer on RouteState; the bet spots from res 83. */
public class RouletteTest {
    // packed spots (kind | x << 3 | z << 8): number 3 (where the cursor starts), 17, red, black, split 0/00
    static final int THREE = 3, SEVENTEEN = 3 | 10 << 3 | 2 << 8, RED = 7 | 2 << 3, BLACK = 7 | 3 << 3, ZEROS = 1 << 8;

    static GameBoardScreen screen() {
        return (GameBoardScreen) Driver.top();
    }

    static RouteState game() {
        return (RouteState) screen().model;
    }

    /** Fires through the dialogs (and "Select" in states 0 and 4) until betting is open (state 5, stage 0). */
    static void toBetting() throws InterruptedException {
        // Allows up to 150 polls of 200 ms, about 30 seconds, for betting to open.
        for (int i = 0; i < 150; i++) {
            int v = Driver.view();
            if (v == 0 && game().state == 5 && game().stage == 0) {
                return;
            }
            // && binds tighter than ||: this reads v == 1 || (v == 0 && (state 0 or 4)).
            if (v == 1 || v == 0 && (game().state == 0 || game().state == 4)) {
                Driver.press(5);
            }
            Thread.sleep(200);
        }
        fail("no betting: state " + game().state + ", stage " + game().stage);
    }

    /** Puts the last stake (counter 1) on the cursor spot through the chips panel. */
    static void bet() throws InterruptedException {
        // The first 5 opens the chips panel (view 1, a ListCursor) and the second places the
        // stake. The 500 ms pause lets the panel close before betCount is checked.
        int count = game().betCount;
        Driver.press(5);
        Driver.waitView(1);
        assertTrue(screen().activeTransition instanceof ListCursor);
        Driver.press(5);
        Thread.sleep(500);
        assertEquals(0, Driver.view());
        assertEquals(count + 1, game().betCount);
    }

    /** Menu, down to "Spin": waits for the result dialog and returns the win. */
    static int spin() throws InterruptedException {
        // Key 27 opens the game menu (view 2), one press of 2 moves down to "Spin" and 5 selects
        // it. Waits up to 15 seconds for state 7 and its dialog.
        Driver.press(27);
        Driver.waitView(2);
        assertEquals(2, Driver.view());
        Driver.press(2);
        Driver.press(5);
        for (int i = 0; i < 150 && !(game().state == 7 && Driver.view() == 1); i++) {
            Thread.sleep(100);
        }
        assertEquals(7, game().state);
        return game().roundWin;
    }

    static int pays(int pocket, int straight, boolean red) {
        // Only pockets 1 to 36 have a colour. Pockets 0 and 37 (00) never pay the red bet, and
        // cell type 0 is red, 1 black.
        boolean isRed = pocket >= 1 && pocket <= 36 && CodeTables.getCellType(pocket) == (red ? 0 : 1);
        // For bets of 10, a straight-up hit returns 360 and red returns 20.
        return (pocket == straight ? 360 : 0) + (isRed ? 20 : 0);
    }

    /** From the main menu into roulette (action 44); with reset: 5000 chips, a stake of 10, no bonus rounds. */
    static void start(boolean reset) throws Exception {
        Driver.home();
        if (reset) {
            Driver.chips(1, 10);
        }
        Driver.enter(44, 45);
    }

    @Test
    public void twoSpinsFromTheMainMenuPayTheBets() throws Exception {
        start(true);
        toBetting();
        // 10 on number 3, then down to the even-money row (1-18) and right to red: 10 more
        assertEquals(THREE, game().cursor);
        bet();
        // Seven presses down and two right move the cursor from number 3 to red.
        for (int key : new int[] {2, 2, 2, 2, 2, 2, 2, 4, 4}) {
            Driver.press(key);
        }
        assertEquals(RED, game().cursor);
        bet();
        // 5000 minus two stakes of 10.
        assertEquals(4980, GameSession.getScore(Driver.menu().session));
        int win = spin();
        assertEquals(pays(game().winningPocket, 3, true), win);
        assertTrue(Driver.screen().contains(game().winningPocket == 3 ? "Straight up!" : win > 0 ? "You win" : "No win"));
        toBetting();
        assertEquals(4980 + win, GameSession.getScore(Driver.menu().session));

        // the table is cleared; 10 on black, then up onto the grid and onto a single number
        assertEquals(0, game().betCount);
        Driver.press(4);
        assertEquals(BLACK, game().cursor);
        bet();
        // Moves up until the cursor is on the grid (kind 3). An odd bit in x or z means a spot
        // between numbers, and one more press of 3 or 1 puts it on a single number (count 1
        // asserted below).
        while ((game().cursor & 7) != 3) {
            Driver.press(1);
        }
        if ((game().cursor >> 3 & 1) != 0) {
            Driver.press(3);
        }
        if ((game().cursor >> 8 & 1) != 0) {
            Driver.press(1);
        }
        IntPool spot = RouteState.getSpot(game().cursor, game());
        assertEquals(1, spot.count);
        bet();
        int score = GameSession.getScore(Driver.menu().session);
        win = spin();
        // items[0] is the one number covered. The other bet is on black, so red is false.
        assertEquals(pays(game().winningPocket, spot.items[0], false), win);
        toBetting();
        assertEquals(score + win, GameSession.getScore(Driver.menu().session));

        // 20 bets fill the table: an empty spot then says so, and "Clear bets" gives all back
        synchronized (hrcc.instance) {
            // Places 10 on each of 20 grid spots directly, filling the table at a cost of 200.
            for (int x = 0; x < 20; x++) {
                game().cursor = 3 | x << 3;
                game().applyValue(10);
            }
        }
        assertEquals(score + win - 200, GameSession.getScore(Driver.menu().session));
        Driver.press(2);
        assertEquals(37, screen().buttons[0].control.state);
        // The cursor is now on an empty spot, so placing a 21st bet opens the stage 2 dialog
        // instead.
        Driver.press(5);
        Driver.waitView(1);
        assertEquals(2, game().stage);
        assertTrue(Driver.screen().contains("at most 20 bets"));
        Driver.press(5);
        Thread.sleep(500);
        assertEquals(0, game().stage);
        Driver.press(27);
        Driver.waitView(2);
        // In the game menu, two presses down reach "Clear bets", which returns every stake.
        Driver.press(2);
        Driver.press(2);
        Driver.press(5);
        Thread.sleep(500);
        assertEquals(0, game().betCount);
        assertEquals(score + win, GameSession.getScore(Driver.menu().session));
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }

    /** Issue 27: the right soft key on the first help box opens the game menu, and Back gives the game back. */
    @Test
    public void theRightSoftKeyOnTheHelpBoxLeavesTheGamePlayable() throws Exception {
        Driver.home();
        Driver.chips(1, 10);
        // A new inventory and flags 0 make entering the game open help box 15 first, as asserted
        // below.
        Driver.menu().session.inventory = new BitSet8();
        Driver.menu().platform.flags = 0;
        Driver.enter(44, 45);
        Driver.press(5);
        Driver.waitView(1);
        assertEquals(15, screen().activeTransition.index);
        // The right soft key on the help box opens the game menu (scene 20), and a second 27
        // returns to roulette.
        Driver.press(27);
        assertTrue(Driver.waitScene(20, 10000));
        Driver.press(27);
        assertTrue(Driver.waitScene(45, 10000));
        toBetting();
        bet();
        spin();
    }

    /** A fresh round on the loaded table: 10 on 17, 10 on red, 10 on 0/00; the wheel stops on pocket. */
    static RouteState round(IntPool[] slots, int pocket) {
        GameSession s = new GameSession();
        s.stats.score = 5000;
        RouteState g = new RouteState(s);
        // A standalone model built on the spot table taken from the running game. It steps until
        // betting (state 5) opens.
        g.target = new EventHandler();
        g.spots = slots;
        synchronized (hrcc.instance) {
            while (g.state != 5) {
                g.onStep(0);
            }
            assertEquals(-1, g.pendingState);
            for (int spot : new int[] {SEVENTEEN, RED, ZEROS}) {
                g.cursor = spot;
                g.applyValue(10);
            }
            // 5000 minus three stakes of 10.
            assertEquals(4970, s.stats.score);
            // onStep(32) starts the spin (stage 4). Setting winningPocket before the next two
            // steps fixes the result.
            g.onStep(32);
            assertEquals(4, g.stage);
            g.winningPocket = pocket;
            g.onStep(0);
            g.onStep(0);
        }
        assertEquals(6, g.state);
        return g;
    }

    @Test
    public void fixedPocketsSettleByTheNumbersEachSpotCovers() throws Exception {
        start(false);
        // clone copies only the array, so the IntPool objects stay shared with the game.
        IntPool[] slots = game().spots.clone();
        Driver.run(-68);

        RouteState g = round(slots, 17);
        // Pocket 17 pays only the straight bet (360) and is not red. Pocket 32 pays only red (20),
        // and pocket 20 pays nothing.
        assertEquals(360, g.roundWin);
        assertTrue(g.isReady());
        g = round(slots, 32);
        assertEquals(20, g.roundWin);
        assertFalse(g.isReady());
        g = round(slots, 20);
        assertEquals(0, g.roundWin);
        assertFalse(g.hasWon());
        // The 0/00 split of 10 returns 180 for either zero.
        assertEquals(180, round(slots, 0).roundWin);
        assertEquals(180, round(slots, 37).roundWin);

        // taking a bet back returns its chips
        synchronized (hrcc.instance) {
            GameSession s = new GameSession();
            s.stats.score = 5000;
            g = new RouteState(s);
            g.target = new EventHandler();
            g.spots = slots;
            while (g.state != 5) {
                g.onStep(0);
            }
            // The cursor starts on number 3 (see THREE), so this places 25 there. applyValue(0) on
            // a spot without a bet changes nothing, while on a spot with a bet it takes that bet
            // back.
            g.applyValue(25);
            g.cursor = RED;
            g.applyValue(0);
            assertEquals(4975, s.stats.score);
            g.cursor = THREE;
            g.applyValue(0);
            assertEquals(0, g.betCount);
            assertEquals(5000, s.stats.score);
        }
    }

    /** The cell of a number as HudRenderer draws it (00 above 0 at x 0..8), widened by 1 px. */
    static boolean touches(int v, short[] p) {
        // Number cells are 8 wide and 11 high from x 8. For example, 17 is at x 8 + 16 / 3 * 8 =
        // 48. Pocket 0 is at y 17 and 00 (37) at y 0, both 16 high.
        int x = v == 0 || v == 37 ? 0 : 8 + (v - 1) / 3 * 8;
        int y = v == 37 ? 0 : v == 0 ? 17 : CodeTables.getPadding(v) * 11;
        int h = v == 0 || v == 37 ? 16 : 11;
        return p[0] >= x - 1 && p[0] <= x + 9 && p[1] >= y - 1 && p[1] <= y + h + 1;
    }

    @Test
    public void everySpotCoversTheNumbersAroundIt() throws Exception {
        start(false);
        RouteState g = game();
        // Counts single-number spots per number; each of the 38 must have exactly one.
        int[] straight = new int[38];
        // the zeros, the line beside them and the grid: exactly the numbers whose cells meet the spot
        for (int kind : new int[] {0, 1, 3}) {
            for (int z = 0; z < CodeTables.getRowCount(kind); z++) {
                for (int x = 0; x < CodeTables.getColumnCount(kind); x++) {
                    int pos = kind | x << 3 | z << 8;
                    IntPool spot = RouteState.getSpot(pos, g);
                    short[] p = CodeTables.getCellCoords(pos);
                    int n = 0;
                    for (int v = 0; v < 38; v++) {
                        n += touches(v, p) ? 1 : 0;
                    }
                    assertEquals("spot " + pos, n, spot.count);
                    for (int j = 0; j < spot.count; j++) {
                        assertTrue("spot " + pos + " " + spot.items[j], touches(spot.items[j], p));
                    }
                    if (n == 1) {
                        straight[spot.items[0]]++;
                    }
                }
            }
        }
        for (int v = 0; v < 38; v++) {
            assertEquals(1, straight[v]);
        }
        // the five numbers, a street and a line, a column, a dozen; red and black by the cell colours
        assertEquals(5, RouteState.getSpot(2, g).count);
        IntPool p = RouteState.getSpot(4 | 2 << 3, g);
        // 4 + 5 + 6 = 15 identifies the street of 4, 5 and 6.
        assertEquals(4 + 5 + 6, p.items[0] + p.items[1] + p.items[2]);
        assertEquals(6, RouteState.getSpot(4 | 3 << 3, g).count);
        // A column covers 12 numbers, and this one ends with 34.
        p = RouteState.getSpot(5 | 2 << 8, g);
        assertEquals(12, p.count);
        assertEquals(34, p.items[11]);
        assertEquals(12, RouteState.getSpot(6 | 1 << 3, g).count);
        assertEquals(13, RouteState.getSpot(6 | 1 << 3, g).items[0]);
        for (int spot : new int[] {RED, BLACK}) {
            p = RouteState.getSpot(spot, g);
            assertEquals(18, p.count);
            for (int j = 0; j < 18; j++) {
                assertEquals(spot == RED ? 0 : 1, CodeTables.getCellType(p.items[j]));
            }
        }
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }
}
