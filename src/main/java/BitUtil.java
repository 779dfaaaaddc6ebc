public final class BitUtil {
    public static int extractBits(int value, int mask, int shift) {
        // The shift is unsigned, so masks that include the sign bit give non-negative results.
        return (value & mask) >>> shift;
    }

    public static int insertBits(int value, int field, int mask, int shift) {
        // Clears the bits in mask, then ORs in field shifted by shift; field is not masked.
        return (value & ~mask) | (field << shift);
    }
}
