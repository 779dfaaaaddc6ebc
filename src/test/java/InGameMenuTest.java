/*
 * Tests the slots game's pause menu, its in-game dialogs and the digit key codes by driving the
 * emulated MIDlet through Driver with action codes and game-key presses. Each test then checks the
 * scene stack, the session score or the game model's state. The MIDlet is booted once and shared
 * by every test, so setUp returns to the main menu root and clears the inventory and platform
 * flags before starting slots.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 17: the in-game (pause) menu, the in-game dialogs and the key codes, on the slots game. */
public class InGameMenuTest {
    /** Digits 0 1 2 3 switch to code entry; the digits after them are the code. */
    static void code(int... digits) throws InterruptedException {
        // Game key 7 + d is digit d, so the prefix presses keys 7, 8, 9 and 10.
        for (int d : new int[] {0, 1, 2, 3}) {
            Driver.press(7 + d);
        }
        // For example, code(1, 2, 3, 6, 5) presses keys 8, 9, 10, 13 and 12.
        for (int d : digits) {
            Driver.press(7 + d);
        }
    }

    /**
     * Valid only while the pause menu (scene 20) is on top; its model holds the item list.
     */
    static ListMenu pauseMenu() {
        return ((ViewBase) Driver.top()).model;
    }

    /**
     * The slots scene seen after setUp, compared by identity once the round resumes.
     */
    OptionsPanel game;

    /** From the main menu root, starts slots (code 55) with its first-play help not yet shown. */
    @Before
    public void slots() throws Exception {
        Driver.home();
        Driver.menu().session.inventory = new BitSet8();
        Driver.menu().platform.flags = 0;
        // Fails with an AssertionError unless slots (scene 46) is up and loaded within 10 s.
        Driver.enter(55, 46);
        game = (OptionsPanel) Driver.top();
    }

    @Test
    public void backResumesTheRound() throws Exception {
        // The model and its state are kept so the test can show that resuming reuses the same
        // object with the same state.
        TimedState model = game.model;
        int state = model.state;
        Driver.run(51);
        assertTrue(Driver.waitScene(20, 10000));
        ListMenu items = pauseMenu();
        // Item 0 is the resume entry (-61); dispatching its state returns to the game.
        assertEquals(-61, ListMenu.getItem(0, items).state);
        assertTrue(IntText.indexOf(items, 49) >= 0);
        Driver.run(ListMenu.getItem(0, items).state);
        assertTrue(Driver.waitScene(46, 10000));
        assertSame(game, Driver.top());
        assertSame(model, game.model);
        assertEquals(state, model.state);
        // children[1] links to the next queued scene, so null means the pause scene was removed
        // and only slots remains.
        assertNull(Driver.menu().router.scenes.queue.head.children[1]);
    }

    @Test
    public void mainMenuGoesStraightOrAsksFirst() throws Exception {
        Driver.run(51);
        assertTrue(Driver.waitScene(20, 10000));
        // Entered with 51, the pause menu offers -68, which goes straight to scene 12 with no
        // confirmation.
        assertEquals(-1, IntText.indexOf(pauseMenu(), 2));
        Driver.run(ListMenu.getItem(IntText.indexOf(pauseMenu(), -68), pauseMenu()).state);
        assertTrue(Driver.waitScene(12, 10000));
        assertSame(Driver.menu().router.scenes.queue.head, Driver.top());

        Driver.run(55);
        assertTrue(Driver.waitScene(46, 10000));
        Driver.run(50);
        assertTrue(Driver.waitScene(20, 10000));
        // Entered with 50, -68 is missing and item 2 opens confirmation scene 36, whose firstCode
        // leads to the main menu.
        assertEquals(-1, IntText.indexOf(pauseMenu(), -68));
        Driver.run(2);
        assertTrue(Driver.waitScene(36, 10000));
        Driver.run(((PositionedSprite) Driver.top()).firstCode);
        assertTrue(Driver.waitScene(12, 10000));
        assertSame(Driver.menu().router.scenes.queue.head, Driver.top());
    }

    @Test
    public void keyCodeThroughSceneNodeAddsChips() throws Exception {
        int score = GameSession.getScore(Driver.menu().session);
        code(1, 2, 3, 6, 5);
        // Code 12365 adds 5000 chips and leaves code entry; the second code brings the score back
        // to where it started.
        assertEquals(score + 5000, GameSession.getScore(Driver.menu().session));
        assertFalse(Driver.menu().idle.enteringCode);
        code(1, 2, 3, 4, 5);
        assertEquals(score, GameSession.getScore(Driver.menu().session));
    }

    @Test
    public void firstPlayHelpShowsOncePerGame() throws Exception {
        TimedState model = game.model;
        synchronized (hrcc.instance) {
            if (model.state == 0) {
                // From state 0, this event moves the model to 1 and opens the help dialog (index
                // 15).
                game.handleEvent(null, 1, 0);
            }
            assertEquals(1, model.state);
            assertEquals(15, game.activeTransition.index);
        }
        // Waits up to 3 s (60 polls of 50 ms) for the dialog to reach stage 3, when fire can close
        // it.
        for (int i = 0; i < 60 && game.activeTransition.activeTask.stage != 3; i++) {
            Thread.sleep(50);
        }
        Driver.press(5);
        for (int i = 0; i < 60 && game.activeTransition != null && game.activeTransition.index == 15; i++) {
            Thread.sleep(50);
        }
        synchronized (hrcc.instance) {
            assertTrue(model.isAtLimit());
            assertTrue(model.state > 1);
            // Even with the state forced back to 0, the event must skip the help once the model is
            // at its limit.
            model.state = 0;
            game.handleEvent(null, 1, 0);
            assertTrue(model.state > 1);
            assertTrue(game.activeTransition == null || game.activeTransition.index != 15);
        }
    }

    @Test
    public void bonusCodeGivesTheBonusMessageAtTheNextRound() throws Exception {
        IntervalBuffer bonus = Driver.menu().slots.slots[16];
        // Code 74110 arms bonus buffer slot 16 in mode 0.
        code(7, 4, 1, 1, 0);
        assertTrue(bonus.isReady());
        assertEquals(0, bonus.mode);
        synchronized (hrcc.instance) {
            game.model.state = 2;
            // With state 2, input 67 moves to state 3 with nothing pending and opens message 9,
            // whose label is bundle string 46.
            game.isInputHeld(67);
            assertEquals(3, game.model.state);
            assertEquals(0, game.model.pendingState);
            GameUnit message = (GameUnit) game.activeTransition;
            assertEquals(9, message.index);
            assertTrue(NullTermString.contentEquals((NullTermString) Bundle.getObject(46, game.scene), message.labelA));
            ((ToggleButton) bonus).enabled = false;
        }
    }
}
