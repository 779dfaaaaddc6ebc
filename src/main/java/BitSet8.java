/**
 * Holds eight flag bits in a byte; withBit returns a new set with one bit added and leaves the
 * input unchanged.
 */
public final class BitSet8 {
    public byte bits;

    public BitSet8() {
    }

    public static BitSet8 withBit(int bit, BitSet8 set) {
        return new BitSet8((byte) (set.bits | 1 << bit));
    }

    public static boolean hasBit(int bit, BitSet8 set) {
        return (set.bits & 1 << bit) != 0;
    }

    public BitSet8(byte bits) {
        this();
        this.bits = bits;
    }
}
