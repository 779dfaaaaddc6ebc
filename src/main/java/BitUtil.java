public final class BitUtil {
    public static int extractBits(int i, int i2, int i3) {
        // The shift is unsigned, so masks that include the sign bit give non-negative results.
        return (i & i2) >>> i3;
    }

    public static int insertBits(int i, int i2, int i3, int i4) {
        // Clears the bits in mask i3, then ORs in i2 shifted by i4; i2 is not masked.
        return (i & (i3 ^ (-1))) | (i2 << i4);
    }
}
