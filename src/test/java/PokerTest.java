/*
 * Tests video poker in two ways. Some tests play whole hands through Driver key presses and read
 * the PokerGame behind the top MenuScreen. Others build a PokerGame directly, put five cards in it
 * and call onReset to score them. The wins are checked against the TENTHS table: 5 chips times
 * tenths/10 plus the stake back. The static fields lines and draw are shared between hand() and
 * the tests: hand() clears and fills lines, and a test sets draw before a hand and clears it
 * afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 10: video poker (deuces wild), MenuScreen(43) with GameScreen2 on PokerGame. */
public class PokerTest {
    // Level.setLevel's oddsTenths (tenths of the bet) for levels 0-9, and the names res 87 shows
    static final int[] TENTHS = {15, 20, 30, 40, 40, 90, 150, 250, 2000, 2500};
    /**
     * Indexed by hand level like TENTHS; level 10 means no win.
     */
    static final String[] NAMES = {"Three of a kind", "Straight", "Flush", "Full house", "Four of a kind",
        "Straight flush", "Five of a kind", "Wild royal flush", "Four deuces", "Natural royal flush"};

    static PokerGame game() {
        return (PokerGame) ((MenuScreen) Driver.top()).model;
    }

    // the status line's texts (GameScreen2's TextScroller) during the last hand
    static StringBuilder lines = new StringBuilder();
    // when set, the cards that the next draw gives (deck places 5 to 9)
    static short[] draw;

    /**
     * Plays one hand from state 4: the left soft key deals, fire picks "Deal" (turn the cards up),
     * the digit keys hold, fire draws; dialogs are closed with fire. Returns the texts seen.
     */
    static String hand(String holds) throws Exception {
        StringBuilder seen = new StringBuilder();
        lines.setLength(0);
        short[] kept = new short[5];
        boolean drawn = false;
        // Up to 300 rounds of 150 ms each, about 45 seconds, before the hand counts as stuck.
        for (int i = 0; i < 300; i++) {
            int v = Driver.view();
            PokerGame g = game();
            seen.append(Driver.screen());
            // Reads the status line under the lock, as the other widget reads do.
            synchronized (hrcc.instance) {
                TextBlock line = ((GameScreen2) Driver.top().manager).scroller.view;
                if (line.visible && line.text != null) {
                    lines.append(Driver.text(line)).append('|');
                }
            }
            // The hand is over once it has drawn and is back in view 0 in state 4. Each held card
            // must still be in its place; the mask 63 drops higher bits such as the 0x400 that
            // scoring sets.
            if (drawn && v == 0 && g.state == 4) {
                for (int c = 0; c < 5; c++) {
                    if (kept[c] != 0) {
                        assertEquals(kept[c] & 63, g.hand.cards[c] & 63);
                    }
                }
                return seen.toString();
            }
            // In view 0, the left soft key starts a deal from state 0 or state 4.
            if (v == 0 && (g.state == 0 || g.state == 4)) {
                Driver.key("soft1");
            } else if (v == 1) {
                Driver.key("fire");
            } else if (v == 2 && g.step == 8 && !drawn) {
                if (draw != null) {
                    System.arraycopy(draw, 0, g.deck, 5, 5);
                }
                for (char c : holds.toCharArray()) {
                    Driver.key(String.valueOf(c));
                }
                for (int c = 0; c < 5; c++) {
                    // kept stores a held card, or 0 for a card not held. The held cards must be
                    // exactly those whose digit appears in holds.
                    kept[c] = PokerGame.isHeld(c, g) ? g.hand.cards[c] : 0;
                    assertEquals(holds.indexOf((char) ('1' + c)) >= 0, kept[c] != 0);
                }
                drawn = true;
                Driver.key("fire");
            } else if (v == 2) {
                Driver.key("fire");
            }
            Thread.sleep(150);
        }
        // fail throws, so the return is only there for the compiler.
        fail("hand did not end: state " + game().state + ", step " + game().step);
        return null;
    }

    @Test
    public void twoHandsWithDifferentHoldsPayByTheTable() throws Exception {
        Driver.home();
        Driver.chips(2, 5);
        Driver.enter(63, 43);
        for (String holds : new String[] {"13", "245"}) {
            // Closes dialogs and deals until the game waits in view 0, state 4.
            for (int i = 0; i < 100 && !(Driver.view() == 0 && game().state == 4); i++) {
                if (Driver.view() == 0 && game().state == 0) {
                    Driver.key("soft1");
                } else if (Driver.view() == 1) {
                    Driver.key("fire");
                }
                Thread.sleep(150);
            }
            int score = GameSession.getScore(Driver.menu().session);
            String seen = hand(holds);
            PokerGame g = game();
            int level = g.hand.level;
            // Example: a full house is level 3, so 5 × 40 / 10 + 5 = 25. Level 10 pays nothing, so
            // the 5 bet is lost.
            int win = level == 10 ? 0 : 5 * TENTHS[level] / 10 + 5;
            // The win is doubled when pendingState is 0, tripled when it is 1, and kept as is
            // otherwise.
            win *= g.pendingState == 0 ? 2 : g.pendingState == 1 ? 3 : 1;
            assertEquals(win, g.roundWin);
            // The score loses the 5 bet and gains the whole win.
            assertEquals(score - 5 + win, GameSession.getScore(Driver.menu().session));
            if (win > 0) {
                assertTrue(lines.toString(), lines.toString().contains(NAMES[level]));
                assertTrue(seen, seen.contains("You win|$+" + win));
            } else {
                assertTrue(seen, seen.contains("No win"));
            }
        }
        Driver.run(-68);
    }

    /** Issue 28: after a win the win panel gives way to the pay table by itself, before the next hand ends. */
    @Test
    public void theWinPanelGivesWayToThePayTable() throws Exception {
        Driver.home();
        Driver.chips(2, 5);
        Driver.enter(63, 43);
        // With no holds, all five cards come from the draw: three of rank 5 and two of rank 11
        // make a full house.
        draw = new short[] {card(5, 0), card(5, 1), card(5, 3), card(11, 0), card(11, 2)};
        assertTrue(hand("").contains("You win|$+"));
        // Five unpaired cards with no deuce and no straight give no win (level 10, as
        // handsRankAsDeucesWild shows).
        draw = new short[] {card(1, 0), card(3, 1), card(7, 0), card(9, 2), card(11, 3)};
        assertTrue(hand("").contains("No win"));
        String now = Driver.screen();
        // After a losing hand, the screen shows the pay table's top line and not the earlier win
        // panel.
        assertTrue(now, now.contains("Natural royal flush") && !now.contains("You win"));
        // Cleared so that other tests deal from the game's own deck.
        draw = null;
    }

    static short card(int rank, int suit) {
        // Packs the suit with setLevel and then the rank with setCount into a short that starts at
        // 0.
        return BitFields.setCount(BitFields.setLevel((short) 0, suit), rank);
    }

    /** Scores five cards (rank 0 = deuce .. 12 = ace, suit 0-3) at the given bet, as step 16 does. */
    static PokerGame score(int bet, int tier, int... rankSuit) {
        // Builds a game with no screen: the session's tier, the bet and state 5 are set before
        // onReset scores the cards.
        GameSession s = new GameSession();
        s.stats.tier = tier;
        PokerGame g = new PokerGame(s);
        g.setCurrentValue(bet);
        g.state = 5;
        for (int c = 0; c < 5; c++) {
            g.hand.cards[c] = card(rankSuit[2 * c], rankSuit[2 * c + 1]);
        }
        g.onReset();
        return g;
    }

    static int level(int... rankSuit) {
        return score(1, 1, rankSuit).hand.level;
    }

    @Test
    public void handsRankAsDeucesWild() {
        assertEquals(9, level(8, 2, 9, 2, 10, 2, 11, 2, 12, 2));
        assertEquals(8, level(0, 0, 0, 1, 0, 2, 0, 3, 12, 1));
        assertEquals(7, level(9, 2, 0, 1, 12, 2, 11, 2, 8, 2));
        assertEquals(6, level(5, 0, 5, 1, 5, 3, 0, 0, 0, 2));
        assertEquals(5, level(3, 1, 4, 1, 5, 1, 6, 1, 7, 1));
        // The ace counts low, and the deuce fills in as the 5 missing from A-3-4-5, so this is a
        // straight flush.
        assertEquals(5, level(12, 3, 0, 0, 1, 3, 2, 3, 3, 3));
        assertEquals(4, level(5, 0, 5, 1, 5, 3, 5, 2, 11, 2));
        assertEquals(3, level(5, 0, 5, 1, 5, 3, 11, 0, 11, 2));
        // The deuce makes the third 5 of a full house.
        assertEquals(3, level(5, 0, 5, 1, 0, 3, 11, 0, 11, 2));
        assertEquals(2, level(1, 0, 3, 0, 7, 0, 9, 0, 11, 0));
        assertEquals(1, level(1, 0, 2, 1, 3, 2, 4, 3, 5, 0));
        assertEquals(1, level(12, 0, 0, 1, 1, 2, 2, 3, 3, 0));
        // Three 5s with no deuce is level 0, the lowest paying hand.
        assertEquals(0, level(5, 0, 5, 1, 5, 3, 11, 0, 2, 2));
        assertEquals(0, level(5, 0, 5, 1, 0, 3, 11, 0, 2, 2));
        assertEquals(10, level(1, 0, 3, 1, 7, 0, 9, 2, 11, 3));
        // A lone pair, with or without a deuce making it, does not pay.
        assertEquals(10, level(5, 0, 5, 1, 9, 3, 11, 0, 2, 2));
        assertEquals(10, level(5, 0, 0, 1, 9, 3, 11, 0, 2, 2));
    }

    @Test
    public void payoutsAndTheJackpotAtTheTiersHighestBet() {
        PokerGame g = score(10, 1, 5, 0, 5, 1, 5, 3, 11, 0, 11, 2);
        // A full house at a bet of 10 pays 10 × 40 / 10 + 10 = 50, and scoring sets bit 0x400 on
        // the first card.
        assertEquals(10 * 40 / 10 + 10, g.roundWin);
        assertEquals(0x400, g.hand.cards[0] & 0x400);
        assertFalse(g.isReady());
        g = score(1, 1, 5, 0, 5, 1, 9, 3, 11, 0, 2, 2);
        assertEquals(0, g.roundWin);
        assertFalse(g.hasWon());
        // the tier's highest bet (250 at tier 1) adds PokerGame.getPayout(1) to a royal flush
        g = score(250, 1, 8, 2, 9, 2, 10, 2, 11, 2, 12, 2);
        // 250 × 250 + 250 + 2000 = 64750. One chip below the highest bet gives 249 × 250 + 249 =
        // 62499, with no bonus.
        assertEquals(250 * 250 + 250 + 2000, g.roundWin);
        assertTrue(g.isReady());
        g = score(249, 1, 8, 2, 9, 2, 10, 2, 11, 2, 12, 2);
        assertEquals(249 * 250 + 249, g.roundWin);
        assertFalse(g.isReady());
        g = score(10000, 3, 0, 0, 0, 1, 0, 2, 0, 3, 12, 1);
        // Four deuces at tier 3 and a bet of 10000: 10000 × 200 + 10000 + 50000.
        assertEquals(10000 * 200 + 10000 + 50000, g.roundWin);
    }
}
