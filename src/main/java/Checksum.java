public final class Checksum {
    /**
     * CRC-32 (polynomial 0xEDB88320) of length bytes starting at offset.
     */
    public static int compute(byte[] data, int offset, int length) {
        int crc = -1;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 255;
            for (int bit = 0; bit < 8; bit++) {
                // -(crc & 1) is all ones only when the low bit is set, so the polynomial is XORed
                // in only then.
                crc = crc >>> 1 ^ 0xEDB88320 & -(crc & 1);
            }
        }
        return ~crc;
    }
}
