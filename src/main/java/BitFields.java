/**
 * Packs fields into a short: bits 0–1, bits 2–5 and bits 6–7 each hold a value, and bits 8 and 9
 * are single flags. Each setter clears only its own bits and keeps the rest.
 */
public final class BitFields {
    public static short setLevel(short bits, int value) {
        return (short) ((short) (bits & ~3) | value << 0);
    }

    public static short setCount(short bits, int count) {
        // The count is not masked, so it must lie in 0 to 15; e.g. setCount(0x00FF, 3) clears to
        // 0x00C3 and gives 0x00CF.
        return (short) ((short) (bits & ~0x3c) | count << 2);
    }

    public static short setMode(short bits, int mode) {
        return (short) ((short) (bits & ~0xc0) | mode << 6);
    }

    public static short setFlagA(short state, boolean flag) {
        if (flag) {
            return (short) (state | 0x100);
        } else {
            return (short) (state & ~0x100);
        }
    }

    public static short setFlagB(short state, boolean enabled) {
        if (enabled) {
            return (short) (state | 0x0200);
        } else {
            return (short) (state & ~0x0200);
        }
    }
}
