import javax.microedition.lcdui.Canvas;

/**
 * Test harness: starts the MIDlet in MicroEmulator's headless host (as the README's start command
 * does, without a window), presses keys on its canvas and reads what the screen shows.
 * As a program it runs a script: `wait:MS`, `key:NAME` (up down left right fire soft1 soft2 0-9 * #),
 * `dump`. Example: java -cp ... Driver wait:8000 dump key:down key:fire wait:2000 dump
 */
public final class Driver {
    static hrcc midlet;

    public static synchronized hrcc boot() throws Exception {
        // The emulator is started once per JVM, so every test shares one MIDlet and must undo what
        // it changes.
        if (midlet == null) {
            // The system class loader loads the MIDlet, so hrcc.instance here is the same static
            // the MIDlet sets.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "hrcc", "--propertiesjad", "Program.jad"});
            long end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s for both the instance and its engine; after a timeout midlet may
            // still be null.
            while ((hrcc.instance == null || hrcc.instance.engine == null) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            midlet = hrcc.instance;
        }
        return midlet;
    }

    public static GameContext2 menu() {
        return ((StoreScreen) midlet.engine).context;
    }

    /** The scene on top, or null. */
    public static SceneNode top() {
        // Under the MIDlet's lock so the scene list is not read while the game thread changes it.
        synchronized (midlet) {
            return LoopDriver.currentState(menu().router.scenes);
        }
    }

    /** Waits until the top scene has this stateId and has finished loading (SceneController phase 5). */
    public static boolean waitScene(int stateId, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            SceneNode n = top();
            if (n != null && n.stateId == stateId && n.loadPhase == 5) {
                // A short pause after loading before the test acts on the scene.
                Thread.sleep(300);
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static int code(String name) {
        switch (name) {
            // MicroEmulator's default device uses negative codes for the navigation and soft keys.
            case "up": return -1;
            case "down": return -2;
            case "left": return -3;
            case "right": return -4;
            case "fire": return -5;
            case "soft1": return -6;
            case "soft2": return -7;
            case "*": return Canvas.KEY_STAR;
            case "#": return Canvas.KEY_POUND;
            // '+' and '-' are passed as their characters, as the volume test uses them.
            case "+": return '+';
            case "-": return '-';
            // Any other name must be a digit; other text throws NumberFormatException.
            default: return Canvas.KEY_NUM0 + Integer.parseInt(name);
        }
    }

    /** Presses and releases a device key (MicroEmulator's default device codes), then lets a few frames run. */
    public static void key(String name) throws InterruptedException {
        press(midlet.controller.map(code(name), midlet.canvas));
    }

    /**
     * Presses and releases a game key through the program's key queue (as HostCanvas hands it a device
     * key after KeyMapInitializer): 1 up, 2 down, 3 left, 4 right, 5 fire, 7..16 the digits 0..9,
     * 27 the right soft key; then lets a few frames run.
     */
    public static void press(int key) throws InterruptedException {
        HostCanvas.queueKey(key, hrcc.instance.canvas);
        Thread.sleep(120);
        // A negative key is the release; the 120 ms hold lets at least one frame see the key down.
        HostCanvas.queueKey(-key, hrcc.instance.canvas);
        Thread.sleep(250);
    }

    /** Dispatches an action code through the menu's router under the MIDlet's lock. */
    public static boolean run(int code) {
        synchronized (hrcc.instance) {
            return menu().router.dispatch(code);
        }
    }

    /** Dispatches an action code and fails unless the scene `stateId` is up and loaded within 10 s. */
    public static void enter(int code, int stateId) throws InterruptedException {
        run(code);
        check(waitScene(stateId, 10000));
    }

    /** Boots once, waits for the start-up states to finish, then goes to the main menu root (scene 12). */
    public static void home() throws Exception {
        boot();
        // Waits up to 20 s for the menu to exist and its start-up stack to be cleared.
        for (int i = 0; i < 400 && (menu() == null || menu().stack != null); i++) {
            Thread.sleep(50);
        }
        enter(-68, 12);
    }

    /** Gives the session 5000 chips, `stake` as game `counter`'s bet and no bonus rounds; returns the session. */
    public static GameSession chips(int counter, int stake) {
        synchronized (hrcc.instance) {
            GameSession s = menu().session;
            s.stats.score = 5000;
            s.stats.counters[counter] = stake;
            // A fresh IntHolder counts the rounds from 0, so no bonus round is due.
            s.roundCount = new IntHolder();
            return s;
        }
    }

    /**
     * What the top GameScreen's activeTransition shows: 0 nothing open, 1 a dialog (fire closes it or
     * it ends by itself), 2 a menu, 3 blackjack's insurance question (GameTask), -1 busy.
     */
    public static int view() {
        synchronized (hrcc.instance) {
            ScreenBase t = ((GameScreen) top()).activeTransition;
            if (t == null) {
                return 0;
            }
            // Only stage 3 counts as open. MenuScene is tested before GameTask, so a transition
            // that is both reads as 2.
            return t.activeTask == null || t.activeTask.stage != 3 ? -1
                    : t instanceof MenuScene ? 2 : t instanceof GameTask ? 3 : 1;
        }
    }

    /** Waits up to 2 s (20 polls 100 ms apart) for view() to be v. */
    public static void waitView(int v) throws InterruptedException {
        for (int i = 0; i < 20 && view() != v; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Runs StoreScreen's start-up states on this stack (bottom first, the top last; 8 ends the
     * start-up) and fails unless it ends empty.
     */
    public static void startUp(int... states) {
        synchronized (hrcc.instance) {
            IntStack s = new IntStack();
            // The last argument is the top, so it runs first: startUp(8, 6) runs 6 and then 8.
            s.top = states.length - 1;
            System.arraycopy(states, 0, s.items, 0, states.length);
            menu().stack = s;
            ((StoreScreen) hrcc.instance.engine).processState(0, 0);
            // A stack still set means some state did not run through to the end of start-up.
            check(menu().stack == null);
        }
    }

    /** Sets (value) or removes (null) an application property where MicroEmulator's getAppProperty reads it. */
    public static void property(String key, String value) throws Exception {
        // Writes the emulator's private "jad" manifest, so the next getAppProperty sees the
        // change.
        java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        java.util.jar.Attributes a = ((java.util.jar.Manifest) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes();
        if (value == null) {
            a.remove(new java.util.jar.Attributes.Name(key));
        } else {
            a.putValue(key, value);
        }
    }

    /** A NullTermString's text. */
    public static String str(NullTermString t) {
        return StringUtils.decodeString(t, 0, StringUtils.shortStrlen(t.chars));
    }

    /** A TextBlock's text. */
    public static String text(TextBlock b) {
        return str(b.text);
    }

    /** Fails as JUnit's assertTrue does (kept free of JUnit for the program). */
    static void check(boolean ok) {
        if (!ok) {
            throw new AssertionError();
        }
    }

    /** The texts of the visible TextBlocks on screen, in tree order; the focused widget's text marked with '>'. */
    public static String screen() {
        StringBuilder b = new StringBuilder();
        synchronized (midlet) {
            walk(midlet.engine, b, 0, false);
        }
        return b.toString();
    }

    static void walk(Widget w, StringBuilder b, int depth, boolean all) {
        if (!w.visible && !all) {
            return;
        }
        if (w instanceof TextBlock && ((TextBlock) w).text != null) {
            // Line breaks become '|' so each TextBlock takes one output line; tests search for
            // texts such as "Paid|".
            b.append(focused(w) ? ">" : " ").append(text((TextBlock) w).replace('\n', '|')).append('\n');
        }
        if (w instanceof ChildContainer) {
            for (Widget c = ((ChildContainer) w).firstChild; c != null; c = c.nextSibling) {
                walk(c, b, depth + 1, all);
            }
        }
    }

    static boolean focused(Widget w) {
        for (Widget f = midlet.engine.currentScreen; f != null; f = f.parent) {
            // A widget counts as focused when the focused screen or one of its parents is the
            // widget or its parent.
            if (f == w || f == w.parent) {
                return true;
            }
        }
        return false;
    }

    /** The full widget tree with classes, bounds and visibility. */
    public static String tree() {
        StringBuilder b = new StringBuilder();
        synchronized (midlet) {
            tree(midlet.engine, b, 0);
        }
        return b.toString();
    }

    static void tree(Widget w, StringBuilder b, int depth) {
        for (int i = 0; i < depth; i++) b.append("  ");
        b.append(w.getClass().getName()).append(' ').append(w.posX).append(',').append(w.posY).append(' ')
                .append(w.width).append('x').append(w.height).append(w.visible ? "" : " hidden")
                .append(w == midlet.engine.currentScreen ? " FOCUS" : "");
        if (w instanceof TextBlock && ((TextBlock) w).text != null) {
            b.append(" \"").append(text((TextBlock) w).replace('\n', '|')).append('"');
        }
        b.append('\n');
        if (w instanceof ChildContainer) {
            for (Widget c = ((ChildContainer) w).firstChild; c != null; c = c.nextSibling) {
                tree(c, b, depth + 1);
            }
        }
    }

    public static String stack() {
        StringBuilder b = new StringBuilder();
        synchronized (midlet) {
            // children[1] is followed as the next scene, head first.
            for (SceneNode n = menu().router.scenes.queue.head; n != null; n = n.children[1]) {
                b.append(n.getClass().getName()).append('(').append(n.stateId).append(", phase ").append(n.loadPhase).append(") ");
            }
        }
        return b.toString();
    }

    public static void main(String[] args) throws Exception {
        boot();
        for (String a : args) {
            if (a.startsWith("wait:")) {
                Thread.sleep(Long.parseLong(a.substring(5)));
            } else if (a.startsWith("key:")) {
                key(a.substring(4));
            } else if (a.equals("dump")) {
                System.out.println("== stack: " + stack());
                System.out.println("== score: " + GameSession.getScore(menu().session));
                System.out.print(screen());
            } else if (a.equals("tree")) {
                System.out.print(tree());
            }
        }
        // Ends the process whatever the MIDlet's threads are still doing.
        System.exit(0);
    }
}
