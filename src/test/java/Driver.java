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
        if (midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "hrcc", "--propertiesjad", "Program.jad"});
            long end = System.currentTimeMillis() + 20000;
            while ((hrcc.instance == null || hrcc.instance.engine == null) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            midlet = hrcc.instance;
        }
        return midlet;
    }

    public static GameContext2 menu() {
        return ((StoreScreen) midlet.engine).menu;
    }

    /** The scene on top, or null. */
    public static SceneNode top() {
        synchronized (midlet) {
            return LoopDriver.currentState(menu().router.state);
        }
    }

    /** Waits until the top scene has this stateId and has finished loading (SceneController phase 5). */
    public static boolean waitScene(int stateId, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            SceneNode n = top();
            if (n != null && n.stateId == stateId && n.slot == 5) {
                Thread.sleep(300);
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static int code(String name) {
        switch (name) {
            case "up": return -1;
            case "down": return -2;
            case "left": return -3;
            case "right": return -4;
            case "fire": return -5;
            case "soft1": return -6;
            case "soft2": return -7;
            case "*": return Canvas.KEY_STAR;
            case "#": return Canvas.KEY_POUND;
            default: return Canvas.KEY_NUM0 + Integer.parseInt(name);
        }
    }

    /** Presses and releases a device key (MicroEmulator's default device codes), then lets a few frames run. */
    public static void key(String name) throws InterruptedException {
        int c = code(name);
        HostCanvas canvas = midlet.canvas;
        HostCanvas.queueKey(midlet.controller.map(c, canvas), canvas);
        Thread.sleep(120);
        HostCanvas.queueKey(-midlet.controller.map(c, canvas), canvas);
        Thread.sleep(250);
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
            NullTermString t = ((TextBlock) w).text;
            String s = StringUtils.decodeString(t, 0, StringUtils.shortStrlen(t.chars));
            b.append(focused(w) ? ">" : " ").append(s.replace('\n', '|')).append('\n');
        }
        if (w instanceof ChildContainer) {
            for (Widget c = ((ChildContainer) w).firstChild; c != null; c = c.anchor) {
                walk(c, b, depth + 1, all);
            }
        }
    }

    static boolean focused(Widget w) {
        for (Widget f = midlet.engine.currentScreen; f != null; f = f.parent) {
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
            NullTermString t = ((TextBlock) w).text;
            b.append(" \"").append(StringUtils.decodeString(t, 0, StringUtils.shortStrlen(t.chars)).replace('\n', '|')).append('"');
        }
        b.append('\n');
        if (w instanceof ChildContainer) {
            for (Widget c = ((ChildContainer) w).firstChild; c != null; c = c.anchor) {
                tree(c, b, depth + 1);
            }
        }
    }

    public static String stack() {
        StringBuilder b = new StringBuilder();
        synchronized (midlet) {
            for (SceneNode n = menu().router.state.context.head; n != null; n = n.children[1]) {
                b.append(n.getClass().getName()).append('(').append(n.stateId).append(", phase ").append(n.slot).append(") ");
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
        System.exit(0);
    }
}
