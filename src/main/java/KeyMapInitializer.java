import javax.microedition.lcdui.Canvas;

/**
 * Translates MIDP key codes into the game's keys: 1..4 up, down, left, right; 5 fire; 7..16 the
 * digits 0..9; 17 '*'; 18 '#'; 24 and 25 '+' and '-', volume up and down; 26 and 27 the left and
 * right soft keys (ModeSwitch maps them to 5 and 6). Any other key gives 0, which the engine ignores.
 */
public final class KeyMapInitializer {
    public int map(int keyCode, Canvas canvas) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0..KEY_NUM9 are the consecutive codes '0'..'9', so the offset is the digit:
            // '7' gives 7 + 7 = 14.
            return 7 + keyCode - Canvas.KEY_NUM0;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 17;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 18;
        }
        if (keyCode == '+') {
            return 24;
        }
        if (keyCode == '-') {
            return 25;
        }
        // The soft keys are matched before getGameAction, so a device mapping them to a game
        // action cannot turn them into a move or fire.
        if (keyCode == -6) {
            return 26;
        }
        if (keyCode == -7) {
            return 27;
        }
        int action;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key; such a
        // key gives 0.
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
        switch (action) {
            case Canvas.LEFT:
                return 3;
            case Canvas.RIGHT:
                return 4;
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.FIRE:
                return 5;
            default:
                return 0;
        }
    }
}
