import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 8: blackjack, CardGameScreen(44) with GameBoardView on BattleSceneState. */
public class BlackjackTest {
    static CardGameScreen screen() {
        return (CardGameScreen) Driver.top();
    }

    static BattleSceneState game() {
        return (BattleSceneState) screen().model;
    }

    static int score() {
        return GameSession.getScore(Driver.menu().session);
    }

    /** Main menu, a new session's score and bet (5), the rounds counted from 0 (no bonus), then blackjack. */
    @Before
    public void enter() throws Exception {
        Driver.home();
        Driver.chips(0, 5);
        Driver.enter(29, 44);
    }

    /** Closes messages and presses the left soft key until a round's Deal/Bet menu is open. */
    static void toDeal() throws Exception {
        for (int i = 0; i < 200; i++) {
            int v = Driver.view();
            // Only the menu opened in phase 1 is the Deal/Bet menu; other menus are passed over.
            if (v == 2 && game().phase == 1) {
                return;
            }
            if (v == 1) {
                Driver.key("fire");
            } else if (v == 0 && (game().state == 0 || game().state == 4)) {
                Driver.key("soft1");
            }
            Thread.sleep(150);
        }
        fail("no Deal menu: state " + game().state + ", phase " + game().phase);
    }

    /**
     * Puts cards (ranks: 0 = 2 ... 8 = 10, 9-11 = J Q K, 12 = ace) on top of the shoe in the order
     * they are drawn: player, dealer (face down), player, dealer, then hits and the dealer's draws.
     */
    static void shoe(int... ranks) {
        // The lock keeps the game thread from drawing while the shoe is being rewritten.
        synchronized (hrcc.instance) {
            BattleSceneState g = game();
            g.pendingState = -1;
            // With 156 cards left the first draw is cards[155], so ranks[0] goes there and each
            // later rank one slot lower.
            g.shoe.remaining = 156;
            for (int i = 0; i < ranks.length; i++) {
                // The rank sits above two low bits that cycle with the index: rank 8 as the second
                // card is 8 << 2 | 1 = 33.
                g.shoe.cards[155 - i] = (short) (ranks[i] << 2 | i & 3);
            }
        }
    }

    /** Waits until the round is settled and paid (state 8 on), closing nothing; returns the score. */
    static int settled() throws Exception {
        // States 5 to 7 are a round in play; any state outside them counts as settled.
        for (int i = 0; i < 200 && game().state >= 5 && game().state < 8; i++) {
            Thread.sleep(100);
        }
        assertTrue("round not paid: state " + game().state, game().state >= 8 || game().state < 5);
        return score();
    }

    /**
     * One round through the model's own entry point (CardGameScreen.isInputHeld, as the dialogs
     * send their codes): deal (13), then one code per decision (15 hit, 19 stand, 14 double,
     * 18 split; 16/17 take/decline insurance). Returns the score change, the stake included,
     * after checking that the statistics booked it: sum, won and lost (a push moves neither).
     */
    static int round(int[] cards, int... choices) throws Exception {
        toDeal();
        shoe(cards);
        StatsCollector s = Driver.menu().statsCollector;
        int sum = s.sums[0], won = s.positiveTotal, lost = s.negativeTotal;
        // At the Deal menu the stake is already off the score, so adding it back makes a win of 5
        // give +5, a push 0 and a loss -5.
        int before = score() + game().getMaxValue();
        synchronized (hrcc.instance) {
            screen().isInputHeld(13);
        }
        int c = 0;
        // State 5 is the round awaiting decisions; the loop stops as soon as the round leaves it.
        for (int i = 0; i < 300 && game().state == 5; i++) {
            int v = Driver.view();
            // A decision is sent only to an open action menu (phase 15) or the insurance question;
            // busy views are skipped.
            if (v == 2 && game().phase == 15 || v == 3) {
                synchronized (hrcc.instance) {
                    screen().isInputHeld(choices[c++]);
                }
            }
            Thread.sleep(100);
        }
        // Every listed choice must be used; more prompts than choices throw ArrayIndexOutOfBounds
        // instead.
        assertEquals("choices used", choices.length, c);
        int net = settled() - before;
        assertEquals(net, s.sums[0] - sum);
        // Wins add only a positive net and losses only a negative one, so a push leaves both
        // totals unchanged.
        assertEquals(Math.max(net, 0), s.positiveTotal - won);
        assertEquals(Math.max(-net, 0), s.negativeTotal - lost);
        return net;
    }

    @Test
    public void twoRoundsByKeysHitThenStandAndDouble() throws Exception {
        // 10+6 against 10+7: hit (fire on "Hit") a 3, stand (down, fire) on 19: wins 2 x 5.
        toDeal();
        // Player 10 and 6, dealer 10 and 7, then the hit is a 3: 19 against 17.
        shoe(8, 8, 4, 5, 1);
        int before = score();
        Driver.key("fire");
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 100 && !(Driver.view() == 2 && game().phase == 15); i++) {
            Thread.sleep(100);
        }
        Driver.key("fire");
        for (int i = 0; i < 100 && !(Driver.view() == 2 && game().phase == 15); i++) {
            Thread.sleep(100);
        }
        seen.append(Driver.screen());
        Driver.key("down");
        Driver.key("fire");
        for (int i = 0; i < 100 && game().state != 7; i++) {
            Thread.sleep(100);
        }
        // Leaves time for the result text to show before the screen is read for "Paid|".
        Thread.sleep(600);
        seen.append(Driver.screen());
        assertEquals(before + 10, settled());
        // Two cards dealt plus the one hit.
        assertEquals(3, SlotPair.getHand(0, game().playerHands).count);
        assertTrue(seen.toString(), seen.indexOf("Stand") >= 0 && seen.indexOf("Paid|") >= 0);
        // 5+6 against 10+7: double (down, down, fire) draws a king: 21 pays 4 x 5 back for 2 x 5,
        // and the statistics book 10.
        toDeal();
        shoe(3, 8, 4, 5, 11);
        before = score();
        int sum = Driver.menu().statsCollector.sums[0];
        Driver.key("fire");
        for (int i = 0; i < 100 && !(Driver.view() == 2 && game().phase == 15); i++) {
            Thread.sleep(100);
        }
        Driver.key("down");
        Driver.key("down");
        Driver.key("fire");
        // Doubling takes another 5 and 20 comes back: -5 + 20 = +15.
        assertEquals(before + 15, settled());
        assertTrue(SlotPair.getHand(0, game().playerHands).doubled);
        assertEquals(20, game().roundWin);
        assertEquals(10, Driver.menu().statsCollector.sums[0] - sum);
    }

    @Test
    public void aBetRaisedInTheBetPanelIsStakedAndPaidBack() throws Exception {
        // Bet (down, fire), up: 5 becomes 6; fire sets it; then 20 against 18 wins 6
        toDeal();
        Driver.key("down");
        Driver.key("fire");
        Driver.waitView(1);
        Driver.key("up");
        Driver.key("fire");
        assertEquals(6, game().getMaxValue());
        // The raised bet of 6 wins 6 net, with 12 paid back.
        assertEquals(6, round(new int[] {8, 6, 10, 11}, 19));
        assertEquals(12, game().roundWin);
    }

    @Test
    public void settlementOfWinPushBustNaturalAndInsurance() throws Exception {
        // win: 20 against 18, stand: the stake back twice
        assertEquals(5, round(new int[] {8, 6, 10, 11}, 19));
        assertEquals(10, game().roundWin);
        // push: 19 against 19: the stake back, no win
        int wins = Driver.menu().statsCollector.winCounts[0];
        assertEquals(0, round(new int[] {7, 8, 11, 7}, 19));
        assertEquals(5, game().refund);
        assertEquals(wins, Driver.menu().statsCollector.winCounts[0]);
        // double 5+6, a 2, against 17: loses 2 x 5
        assertEquals(-10, round(new int[] {3, 8, 4, 5, 0}, 14));
        // bust: 16, hit a king; the dealer does not draw on a bust hand
        assertEquals(-5, round(new int[] {8, 5, 4, 8, 11, 0}, 15));
        assertEquals(2, game().dealerHand.count);
        // natural: ace + king against 18 pays 5 + 3:2 rounded up (8); no decision is offered
        assertEquals(8, round(new int[] {12, 6, 11, 8}));
        assertTrue(game().isReady());
        // insurance taken (half the bet, 3) against the dealer's natural pays 2 x 3; 20 loses
        assertEquals(1, round(new int[] {8, 11, 10, 12}, 16));
        assertEquals(6, game().sideBet);
    }

    @Test
    public void aKeyBeforeTheActionMenuIsOpenTakesNoDecision() throws Exception {
        // issue 39: 10+7 against 10+8; fire at phase 15 while the menu is still opening splits nothing
        toDeal();
        shoe(8, 8, 5, 6);
        int staked = score();
        Driver.key("fire");
        // Polls every 5 ms so the second fire arrives while the action menu is still busy opening.
        for (int i = 0; i < 1000 && !(game().phase == 15 && Driver.view() == -1); i++) {
            Thread.sleep(5);
        }
        Driver.key("fire");
        Driver.waitView(2);
        assertEquals(15, game().phase);
        // Still one hand and an unchanged score: no split and no second stake.
        assertEquals(1, game().playerHands.remaining);
        assertEquals(staked, score());
    }
}
