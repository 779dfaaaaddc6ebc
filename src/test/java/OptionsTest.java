/*
 * Tests the options screen (scene 18), opened from the main menu, by pressing game keys on its
 * list and then reading what each option changed: sound, the confirmation setting, language,
 * reset, volume and the Force-Locale property. Sound is saved on leaving and read back from save
 * slot 0, so setting it in memory is not enough to pass. Values the tests change directly are put
 * back at the end, because every test shares one booted MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 12: the options screen (FocusView -18) and what each option changes. */
public class OptionsTest {
    @Before
    public void options() throws Exception {
        Driver.home();
        Driver.run(-48);
        // The confirmation setting starts at 0 so its steps can be counted from there.
        Driver.menu().platform.flags = 0;
        Driver.run(-18);
        assertTrue(Driver.waitScene(18, 10000));
    }

    @Test
    public void soundOffIsSavedOnLeavingAndLoadedBack() throws Exception {
        // Left (key 3) on the first option switches sound off at once.
        Driver.press(3);
        assertFalse(Platform.isEnabled());
        // The right soft key (27) leaves the options screen for the main menu, which saves the
        // settings.
        Driver.press(27);
        assertTrue(Driver.waitScene(12, 10000));
        synchronized (hrcc.instance) {
            SaveDataCodec codec = Driver.menu().saveCodec;
            // Sound is switched on in memory first, so the off value read back must come from slot
            // 0.
            InputController.setEnabled(true, Driver.menu().selector);
            SaveData.saveOrLoad(0, codec.slots[0]);
            SaveDataCodec.readState(0, codec);
            assertFalse(Platform.isEnabled());
        }
        Driver.run(-48);
    }

    @Test
    public void confirmationSettingFollowsTheValueList() throws Exception {
        // Down to the second option; each right press steps 0, 1, 2 and each left press steps back
        // down.
        Driver.press(2);
        Driver.press(4);
        assertEquals(1, Driver.menu().platform.flags);
        Driver.press(4);
        assertEquals(2, Driver.menu().platform.flags);
        Driver.press(3);
        Driver.press(3);
        assertEquals(0, Driver.menu().platform.flags);
    }

    @Test
    public void languageChoiceSwitchesTheLocalizedGroup() throws Exception {
        // The language is saved here and restored directly at the end, not through the screen.
        short mode = Platform.getMode();
        short variant = Driver.menu().codes.variant;
        Driver.press(2);
        Driver.press(2);
        Driver.press(5);
        // Fire on the third option opens the language list (scene 19).
        assertTrue(Driver.waitScene(19, 10000));
        // the list opens on the current language; to the top (cs), then one down (pl)
        for (int i = 0; i < 4; i++) {
            Driver.press(1);
        }
        Driver.press(2);
        Driver.press(5);
        assertTrue(Driver.waitScene(18, 10000));
        // Polish is mode and variant 28.
        assertEquals(28, Platform.getMode());
        assertEquals(28, Driver.menu().codes.variant);
        // sprite -2143190945 (slot 95) is the localized group: res 131 + index of pl (1)
        assertEquals(132, Driver.menu().sprites.sprites[95].sprite.id);
        synchronized (hrcc.instance) {
            Platform.setMode(mode, Driver.menu().platform);
            Driver.menu().codes.variant = variant;
        }
    }

    @Test
    public void resetAfterConfirmStartsNewStatisticsAndSession() throws Exception {
        StatsCollector stats = Driver.menu().statsCollector;
        // Values that differ from the defaults show whether the reset cleared them.
        stats.counts[0] = 3;
        Driver.menu().session.stats.score = 1;
        Driver.menu().platform.flags = 2;
        Driver.run(-49);
        // Three presses of down reach the fourth item, reset; fire opens confirmation scene 37.
        for (int i = 0; i < 3; i++) {
            Driver.press(2);
        }
        Driver.press(5);
        assertTrue(Driver.waitScene(37, 10000));
        assertTrue(Driver.screen().contains("Reset"));
        Driver.press(5);
        assertTrue(Driver.waitScene(18, 10000));
        // A new StatsCollector object, a score equal to a fresh GameSession's, flags 0 and sound
        // on.
        assertNotSame(stats, Driver.menu().statsCollector);
        assertEquals(0, Driver.menu().statsCollector.counts[0]);
        assertEquals(GameSession.getScore(new GameSession()), GameSession.getScore(Driver.menu().session));
        assertEquals(0, Driver.menu().platform.flags);
        assertTrue(Platform.isEnabled());
    }

    @Test
    public void resetIsOfferedFromTheMainMenuButNotFromTheGameMenu() throws Exception {
        FocusView options = (FocusView) Driver.top();
        // Opened from the main menu, the list includes reset (-33).
        assertTrue(IntText.indexOf(options.model, -33) >= 0);
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
        Driver.run(23);
        assertTrue(Driver.waitScene(20, 10000));
        // Opened from the game menu (23, then scene 20), the list has 3 items and no reset, and
        // the right soft key returns to scene 20.
        Driver.run(-18);
        assertTrue(Driver.waitScene(18, 10000));
        options = (FocusView) Driver.top();
        assertEquals(-1, IntText.indexOf(options.model, -33));
        assertEquals(3, options.model.count);
        assertFalse(Driver.screen().contains("Reset progress"));
        Driver.press(27);
        assertTrue(Driver.waitScene(20, 10000));
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void volumeKeysStepTheLevelBy51() throws Exception {
        PlayerState p = PlayerState.getInstance();
        synchronized (hrcc.instance) {
            PlayerState.setLevel((short) 100, p);
        }
        // The + and - device keys step the level by 51 each: 100 becomes 151, then 100 again.
        Driver.key("+");
        assertEquals(151, p.level);
        Driver.key("-");
        assertEquals(100, p.level);
    }

    @Test
    public void forceLocaleValues() throws Exception {
        // Each pair is a Force-Locale value and the detected locale expected for it; "xx" and
        // "menu" both give 2.
        String[][] cases = {{"xx", "2"}, {"menu", "2"}, {"pl", "28"}, {"pt-BR", "29"}, {"auto-tr", "38"}};
        try {
            for (String[] c : cases) {
                Driver.property("Force-Locale", c[0]);
                // Zeroing cachedLocale before each detectLocale call stops one case's result from
                // being reused for the next.
                LocaleDetector.cachedLocale = 0;
                assertEquals(c[0], Short.parseShort(c[1]), LocaleDetector.detectLocale());
            }
            // an unknown value leaves the start-up language as it is (StoreScreen state 5)
            Driver.property("Force-Locale", "xx");
            LocaleDetector.cachedLocale = 0;
            synchronized (hrcc.instance) {
                short mode = Platform.getMode();
                short variant = Driver.menu().codes.variant;
                // Variant 2 is what "xx" detects; after start-up state 5 runs, the mode must be
                // unchanged.
                Driver.menu().codes.variant = 2;
                Driver.startUp(0, 8, 5);
                assertEquals(mode, Platform.getMode());
                Driver.menu().codes.variant = variant;
            }
        } finally {
            // Removing the property in finally keeps it from reaching later tests on the shared
            // MIDlet, even when an assertion fails.
            Driver.property("Force-Locale", null);
            LocaleDetector.cachedLocale = 0;
        }
    }
}
