import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 12: the options screen (FocusView -18) and what each option changes. */
public class OptionsTest {
    static GameContext2 menu() {
        return Driver.menu();
    }

    static boolean run(int code) {
        synchronized (hrcc.instance) {
            return menu().router.dispatch(code);
        }
    }

    /** Boots once, waits for the start-up states to finish, then goes to the main menu root. */
    static void home() throws Exception {
        Driver.boot();
        for (int i = 0; i < 400 && (((StoreScreen) hrcc.instance.engine).menu == null || menu().stack != null); i++) {
            Thread.sleep(50);
        }
        run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }

    /** Sets (value) or removes (null) an application property where MicroEmulator's getAppProperty reads it. */
    static void property(String key, String value) throws Exception {
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        java.util.jar.Attributes a = ((java.util.jar.Manifest) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes();
        if (value == null) {
            a.remove(new java.util.jar.Attributes.Name(key));
        } else {
            a.putValue(key, value);
        }
    }

    /**
     * Presses and releases a game key through the program's key queue (as HostCanvas hands it a
     * device key after KeyMapInitializer): 1 up, 2 down, 3 left, 4 right, 5 fire, 27 right soft key.
     */
    static void press(int key) throws InterruptedException {
        HostCanvas.queueKey(key, hrcc.instance.canvas);
        Thread.sleep(120);
        HostCanvas.queueKey(-key, hrcc.instance.canvas);
        Thread.sleep(250);
    }

    @Before
    public void options() throws Exception {
        home();
        run(-48);
        menu().platform.flags = 0;
        run(-18);
        assertTrue(Driver.waitScene(18, 10000));
    }

    @Test
    public void soundOffIsSavedOnLeavingAndLoadedBack() throws Exception {
        press(3);
        assertFalse(Platform.isEnabled());
        press(27);
        assertTrue(Driver.waitScene(12, 10000));
        synchronized (hrcc.instance) {
            SaveDataCodec codec = menu().saveCodec;
            InputController.setEnabled(true, menu().selector);
            SaveData.saveOrLoad(0, codec.slots[0]);
            SaveDataCodec.readState(0, codec);
            assertFalse(Platform.isEnabled());
        }
        run(-48);
    }

    @Test
    public void confirmationSettingFollowsTheValueList() throws Exception {
        press(2);
        press(4);
        assertEquals(1, menu().platform.flags);
        press(4);
        assertEquals(2, menu().platform.flags);
        press(3);
        press(3);
        assertEquals(0, menu().platform.flags);
    }

    @Test
    public void languageChoiceSwitchesTheLocalizedGroup() throws Exception {
        short mode = Platform.getMode();
        short variant = menu().codes.variant;
        press(2);
        press(2);
        press(5);
        assertTrue(Driver.waitScene(19, 10000));
        // the list opens on the current language; to the top (cs), then one down (pl)
        for (int i = 0; i < 4; i++) {
            press(1);
        }
        press(2);
        press(5);
        assertTrue(Driver.waitScene(18, 10000));
        assertEquals(28, Platform.getMode());
        assertEquals(28, menu().codes.variant);
        // sprite -2143190945 (slot 95) is the localized group: res 131 + index of pl (1)
        assertEquals(132, menu().sprites.sprites[95].sprite.id);
        synchronized (hrcc.instance) {
            Platform.setMode(mode, menu().platform);
            menu().codes.variant = variant;
        }
    }

    @Test
    public void resetAfterConfirmStartsNewStatisticsAndSession() throws Exception {
        StatsCollector stats = menu().statsCollector;
        stats.counts[0] = 3;
        menu().session.stats.score = 1;
        menu().platform.flags = 2;
        run(-49);
        for (int i = 0; i < 3; i++) {
            press(2);
        }
        press(5);
        assertTrue(Driver.waitScene(37, 10000));
        assertTrue(Driver.screen().contains("Reset"));
        press(5);
        assertTrue(Driver.waitScene(18, 10000));
        assertNotSame(stats, menu().statsCollector);
        assertEquals(0, menu().statsCollector.counts[0]);
        assertEquals(GameSession.getScore(new GameSession()), GameSession.getScore(menu().session));
        assertEquals(0, menu().platform.flags);
        assertTrue(Platform.isEnabled());
    }

    @Test
    public void resetIsOfferedFromTheMainMenuButNotFromTheGameMenu() throws Exception {
        FocusView options = (FocusView) Driver.top();
        assertTrue(IntText.indexOf(options.model, -33) >= 0);
        run(-68);
        assertTrue(Driver.waitScene(12, 10000));
        run(23);
        assertTrue(Driver.waitScene(20, 10000));
        run(-18);
        assertTrue(Driver.waitScene(18, 10000));
        options = (FocusView) Driver.top();
        assertEquals(-1, IntText.indexOf(options.model, -33));
        assertEquals(3, options.model.count);
        assertFalse(Driver.screen().contains("Reset progress"));
        press(27);
        assertTrue(Driver.waitScene(20, 10000));
        run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void volumeKeysStepTheLevelBy51() throws Exception {
        PlayerState p = PlayerState.getInstance();
        synchronized (hrcc.instance) {
            PlayerState.setLevel((short) 100, p);
        }
        HostCanvas.queueKey(24, hrcc.instance.canvas);
        HostCanvas.queueKey(-24, hrcc.instance.canvas);
        Thread.sleep(300);
        assertEquals(151, p.level);
        HostCanvas.queueKey(25, hrcc.instance.canvas);
        HostCanvas.queueKey(-25, hrcc.instance.canvas);
        Thread.sleep(300);
        assertEquals(100, p.level);
    }

    @Test
    public void forceLocaleValues() throws Exception {
        String[][] cases = {{"xx", "2"}, {"menu", "2"}, {"pl", "28"}, {"pt-BR", "29"}, {"auto-tr", "38"}};
        try {
            for (String[] c : cases) {
                property("Force-Locale", c[0]);
                LocaleDetector.cachedLocale = 0;
                assertEquals(c[0], Short.parseShort(c[1]), LocaleDetector.detectLocale());
            }
            // an unknown value leaves the start-up language as it is (StoreScreen state 5)
            property("Force-Locale", "xx");
            LocaleDetector.cachedLocale = 0;
            synchronized (hrcc.instance) {
                short mode = Platform.getMode();
                short variant = menu().codes.variant;
                menu().codes.variant = 2;
                IntStack s = new IntStack();
                s.top = 2;
                s.items[2] = 5;
                s.items[1] = 8;
                menu().stack = s;
                ((StoreScreen) hrcc.instance.engine).processState(0, 0);
                assertNull(menu().stack);
                assertEquals(mode, Platform.getMode());
                menu().codes.variant = variant;
            }
        } finally {
            property("Force-Locale", null);
            LocaleDetector.cachedLocale = 0;
        }
    }
}
