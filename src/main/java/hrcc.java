import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the global holder. Its thread is the main loop: every frame it hands the queued
 * keys to the engine, loads one queued bundle, ticks the event queue and repaints the dirty
 * rectangles. The engine is only touched while holding this object's lock.
 */
public final class hrcc extends MIDlet implements Runnable {
    public static hrcc instance;

    public GameEngine engine;
    public PlayerState playerState;
    public Profile profile;
    public int seed = (int) System.currentTimeMillis();
    public KeyMapInitializer controller;
    public Vector loadQueue = new Vector();
    public int startTime;
    public boolean stopped;
    /**
     * -1 means not suspended. startApp sets it back to -1 on resume.
     */
    public int suspendTime = -1;
    public boolean launchPending;
    public String launchUrl;
    public HostCanvas canvas;

    public hrcc() {
        instance = this;
    }

    protected void startApp() {
        // The first start creates the canvas and both threads. Later calls after a pause only show
        // the canvas again.
        if (canvas == null) {
            canvas = new HostCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
            new Thread(new Ticker(this)).start();
        } else {
            suspendTime = -1;
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        suspend(this);
    }

    /**
     * Sends -109, which StoreScreen answers by writing the saves. The host is already leaving, so
     * stopped is set first and shutdown does not notify it again.
     */
    protected void destroyApp(boolean unconditional) {
        // stopped is set before the lock is taken, so the main loop ends even if the lock is held.
        stopped = true;
        synchronized (this) {
            GameEngine e = engine;
            // A paused engine is not sent -109.
            if (e != null && !e.paused) {
                Widget.dispatchEvent(e, -109, 0, e);
            }
        }
    }

    /**
     * Releases the held key and lets the engine show its pause scene.
     */
    public static void suspend(hrcc h) {
        synchronized (h) {
            if (h.engine != null) {
                GameEngine.suspend(h.engine);
            }
        }
    }

    /**
     * Called by the Ticker after the application stalled: the whole screen is redrawn.
     */
    public void onTimeout() {
        synchronized (this) {
            if (engine != null) {
                engine.redraw();
            }
        }
    }

    public static void requestLaunch(hrcc h) throws ConnectionNotFoundException {
        if (h.launchPending) {
            h.launchPending = false;
            // A true result means the platform handles the request only after the MIDlet exits.
            if (h.platformRequest(h.launchUrl)) {
                shutdown(h);
            }
        }
    }

    public static void shutdown(hrcc h) {
        // stopped makes notifyDestroyed run at most once, whichever path gets here first.
        if (!h.stopped) {
            h.stopped = true;
            h.notifyDestroyed();
        }
    }

    public void run() {
        HostCanvas c = canvas;
        PaintBuffer buffer = new PaintBuffer(new int[] { c.getWidth(), c.getHeight(), 0 });
        // The setup runs under the same lock that suspend, onTimeout and the main loop take.
        synchronized (this) {
            SoundHolder.paintBuffer = buffer;
            PlayerState.getInstance();
            new StoreScreen();
        }
        int last = (int) System.currentTimeMillis();
        while (!stopped) {
            int now = (int) System.currentTimeMillis();
            // A stall (a long load, a paused VM) is not replayed as one huge step.
            int delta = now - last;
            // A clock that goes back gives a step of 0, and one over 250 ms is cut to 250.
            if (delta < 0) delta = 0;
            if (delta > 250) delta = 250;
            last = now;
            synchronized (this) {
                GameEngine e = engine;
                HostCanvas.flushKeys(e, c);
                HostCanvas.repeatKey(e);
                // One bundle per frame, so a long queue does not stall keys and events for many
                // frames.
                if (!loadQueue.isEmpty()) {
                    Bundle bundle = (Bundle) loadQueue.elementAt(0);
                    loadQueue.removeElementAt(0);
                    Bundle.load(bundle);
                }
                e.elapsedTicks += delta;
                e.eventQueue.update(e.elapsedTicks, delta);
            }
            // Paints only when there are dirty rectangles. serviceRepaints waits for the paint, so
            // spent includes it.
            if (buffer.count > 0) {
                c.repaint();
                c.serviceRepaints();
            }
            int spent = (int) System.currentTimeMillis() - now;
            try {
                // Aims at about 40 ms per frame: 12 ms of work sleeps 28. From 30 ms of work on it
                // always sleeps 10.
                Thread.sleep(spent < 30 ? 40 - spent : 10);
            } catch (InterruptedException ex) {
            }
        }
    }
}
