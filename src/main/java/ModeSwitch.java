/**
 * setMode stores the new mode and returns the old one. It also remaps keys 26 and 27 on the
 * engine's screen: to 0 in mode 3, and otherwise to 5 and 6.
 */
public final class ModeSwitch {
    public int mode = 2;

    public static int setMode(int mode, ModeSwitch sw) {
        int previous = sw.mode;
        sw.mode = mode;
        StoreScreen store = (StoreScreen) hrcc.instance.engine;
        if (mode == 3) {
            GameEngine.setKeyMapping(26, 0, store);
            GameEngine.setKeyMapping(27, 0, store);
        } else {
            GameEngine.setKeyMapping(26, 5, store);
            GameEngine.setKeyMapping(27, 6, store);
        }
        return previous;
    }
}
