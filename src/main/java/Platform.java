/**
 * Switches the store screen's current mode and sets three layout values to match it. A mode
 * missing from the context's mode table is not applied: the code becomes 31 and the layout keeps
 * its old values. isEnabled and getMode read the same shared context.
 */
public final class Platform {
    public int flags = 0;

    public static void setMode(short mode, Platform platform) {
        CodeTable modes = ((StoreScreen) hrcc.instance.engine).context.modes;
        if (CodeTable.indexOf(mode, modes) != -1) {
            modes.code = mode;
            // Codes 7, 28, 29, 31 and 38 each pick their own colorA and colorB; any other code in
            // the table keeps the defaults, which equal the values for code 7.
            int colorA = 0x27004E;
            if (modes.code == 7) {
                colorA = 0x27004E;
            }
            if (modes.code == 28) {
                colorA = 0x27804F;
            }
            if (modes.code == 29) {
                colorA = 0x280050;
            }
            if (modes.code == 31) {
                colorA = 0x288051;
            }
            if (modes.code == 38) {
                colorA = 0x290052;
            }
            ((StoreScreen) hrcc.instance.engine).context.layout.colorA = colorA;
            int colorB = 0x238047;
            if (modes.code == 7) {
                colorB = 0x238047;
            }
            if (modes.code == 28) {
                colorB = 0x240048;
            }
            if (modes.code == 29) {
                colorB = 0x248049;
            }
            if (modes.code == 31) {
                colorB = 0x25004A;
            }
            if (modes.code == 38) {
                colorB = 0x25804B;
            }
            ((StoreScreen) hrcc.instance.engine).context.layout.colorB = colorB;
            int shade = 0x2D005A;
            if (modes.code == 7) {
                shade = 0x2D005A;
            } else if (modes.code == 28) {
                shade = 0x2D805B;
            } else if (modes.code == 29) {
                shade = 0x2E005C;
            } else if (modes.code == 31) {
                shade = 0x2E805D;
            } else if (modes.code == 38) {
                shade = 0x2F005E;
            } else {
                // Unlike the two colours, slots falls back to a separate value for codes outside
                // those five.
                shade = 0x69;
            }
            ((StoreScreen) hrcc.instance.engine).context.layout.slots = shade;
            return;
        } else {
            modes.code = 31;
        }
    }

    public static boolean isEnabled() {
        return ((StoreScreen) hrcc.instance.engine).context.selector.enabled;
    }

    public static short getMode() {
        return ((StoreScreen) hrcc.instance.engine).context.modes.code;
    }
}
