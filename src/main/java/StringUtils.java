/**
 * Helpers for 0-terminated short[] strings and for writing constants into byte buffers.
 */
public final class StringUtils {
    public static int shortStrlen(short[] s) {
        int i = 0;
        // No length bound: s must contain a 0, or the scan throws ArrayIndexOutOfBoundsException.
        while (s[i] != 0) {
            i++;
        }
        return i;
    }

    public static void copyShortString(short[] dst, short[] src, int dstOff, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static NullTermString toShortArray(String s) {
        int len = s.length();
        // The extra last element stays 0 as the terminator.
        short[] chars = new short[len + 1];
        for (int i = 0; i < len; i++) {
            chars[i] = (short) s.charAt(i);
        }
        return new NullTermString(chars);
    }

    public static String decodeString(NullTermString str, int off, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) str.chars[off + i];
        }
        return new String(chars);
    }

    /**
     * Writes the decimal digits of value right-aligned into the 16-element buf and returns the
     * index of the first one.
     */
    public static int writeInt(short[] buf, int value) {
        int index = 16;
        // Working in long lets Integer.MIN_VALUE be negated: its 10 digits and sign fill 11 of the
        // 16 slots.
        long rest = value < 0 ? -(long) value : value;
        do {
            // 305 fills buf[13..15] with '3', '0', '5' and returns 13. The do loop writes "0" for
            // value 0.
            buf[--index] = (short) ('0' + (int) (rest % 10));
            rest /= 10;
        } while (rest != 0);
        if (value < 0) {
            buf[--index] = '-';
        }
        return index;
    }

    /**
     * Writes the low byte of each char of s into buf at off and returns the offset after them.
     */
    public static int writeString(String s, byte[] buf, int off) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // A char above 255 keeps only its low 8 bits.
            buf[off++] = (byte) s.charAt(i);
        }
        return off;
    }
}
