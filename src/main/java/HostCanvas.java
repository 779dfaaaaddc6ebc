import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. Keys are translated by the KeyMapInitializer and queued for the main
 * loop; paint draws each dirty rectangle of the PaintBuffer through the engine.
 */
public final class HostCanvas extends Canvas {
    public hrcc host;
    // Queued game keys; a release is stored negated.
    public int[] keys = new int[16];
    public int keyCount;

    public HostCanvas(hrcc host) {
        this.host = host;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        // Same lock as the key queue and the main loop, so a paint never overlaps an engine step.
        synchronized (host) {
            PaintBuffer buffer = (PaintBuffer) SoundHolder.paintBuffer;
            GameEngine engine = host.engine;
            if (buffer == null || engine == null) {
                return;
            }
            // A paint the system asked for has no dirty rectangle of its own.
            if (buffer.count == 0) {
                RectLayout.placeRect((short) g.getClipX(), (short) g.getClipY(),
                        (short) g.getClipWidth(), (short) g.getClipHeight(), buffer);
            }
            buffer.graphics = g;
            for (int i = 0; i < buffer.count; i++) {
                RectLayout.setClip(buffer.lefts[i], buffer.tops[i], buffer.widths[i], buffer.heights[i], buffer);
                // Offsets are reset for each rectangle so every draw starts at the screen origin.
                buffer.offsetX = 0;
                buffer.offsetY = 0;
                g.setClip(buffer.lefts[i], buffer.tops[i], buffer.widths[i], buffer.heights[i]);
                engine.draw(buffer);
            }
            // One paint uses up all dirty rectangles.
            buffer.count = 0;
            // graphics is valid only inside paint.
            buffer.graphics = null;
        }
    }

    // Keys before the engine made its KeyMapInitializer are dropped.
    protected void keyPressed(int keyCode) {
        if (host.controller != null) {
            queueKey(host.controller.map(keyCode, this), this);
        }
    }

    protected void keyReleased(int keyCode) {
        if (host.controller != null) {
            // Negated so flushKeys can tell a release apart; this works only for positive mapped
            // keys.
            queueKey(-host.controller.map(keyCode, this), this);
        }
    }

    protected void showNotify() {
        synchronized (host) {
            if (host.engine != null) {
                host.engine.redraw();
            }
        }
    }

    protected void hideNotify() {
        hrcc.suspend(host);
    }

    /**
     * A full queue drops the key.
     */
    public static void queueKey(int key, HostCanvas c) {
        // 0 means the key has no mapping. Its release would be 0 as well, so it is not queued.
        if (key == 0) {
            return;
        }
        synchronized (c.host) {
            // At most 16 keys wait between two flushes.
            if (c.keyCount < c.keys.length) {
                c.keys[c.keyCount++] = key;
            }
        }
    }

    /**
     * Hands the queued keys to the engine, a press as (key, false) and a release as (key, true).
     * Called by the loop holding the host lock.
     */
    public static void flushKeys(GameEngine engine, HostCanvas c) {
        for (int i = 0; i < c.keyCount; i++) {
            int key = c.keys[i];
            GameEngine.handleKeyAction(key < 0 ? -key : key, key < 0, engine);
        }
        c.keyCount = 0;
    }

    /**
     * A held key repeats -119 every 100 ms after 400 ms. nextRepeat is Integer.MAX_VALUE until the
     * first frame of the press times it.
     */
    public static void repeatKey(GameEngine engine) {
        int key = engine.heldKey;
        if (key == 0) {
            return;
        }
        int now = engine.elapsedTicks;
        if (engine.nextRepeat == Integer.MAX_VALUE) {
            engine.nextRepeat = now + 400;
        } else if (now - engine.nextRepeat >= 0) {
            engine.nextRepeat = now + 100;
            // A key with no entry in keyMap is sent as itself.
            int action = engine.keyMap[key] != 0 ? engine.keyMap[key] : key;
            Widget screen = engine.currentScreen;
            Widget.dispatchEvent(screen, -119, action, screen);
        }
    }
}
