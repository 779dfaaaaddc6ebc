/**
 * Keeps a fixed-size byte array with a read/write cursor and moves big-endian bytes, shorts and
 * ints through it, each read or write advancing position by the bytes it covers. Ints go through
 * two shorts and shorts through two bytes, so writeByte and readByte do all the array access.
 * dirty turns true when a write stores a byte that differs from the one already there, or when
 * setFlag changes flag; nothing here resets it.
 */
public final class BitBuffer {
    public boolean dirty;
    public byte[] data = null;
    public boolean flag;
    public int position;
    public int capacity;


    public static void setFlag(boolean value, BitBuffer buffer) {

        buffer.dirty = buffer.flag != value || buffer.dirty;

        buffer.flag = value;
    }


    public BitBuffer(int
                             capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
    }


    public static int readInt(BitBuffer buffer) {

        // Java evaluates the left call first, so the high short is read before the low one.
        return readShort(buffer) << 16 | readShort(buffer) & 0xffff;
    }


    public static void writeShort(short value, BitBuffer buffer) {

        writeByte((byte) (value >> 8), buffer);
        writeByte((byte) (value & 0xff), buffer);
    }


    public static void writeInt(int value, BitBuffer buffer) {

        writeShort((short) (value >> 16), buffer);
        writeShort((short) (value & 0xffff), buffer);
    }


    public static void writeByte(byte value, BitBuffer buffer) {

        int position = buffer.position;
        if (buffer.data[position] != value) {
            buffer.data[position] = value;
            buffer.dirty = true;
        }
        buffer.position = position + 1;
    }


    public static byte readByte(BitBuffer buffer) {
        return buffer.data[buffer.position++];
    }


    public static short readShort(BitBuffer buffer) {

        return (short) (readByte(buffer) << 8 | readByte(buffer) & 0xff);
    }
}
