/*
 * Loads a named classpath resource whole into a byte array, then reads it through one shared
 * cursor: each read consumes bytes at position and advances it, so callers must read values in the
 * stored order.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The whole "/gamelib" resource held in memory and read big-endian from position.
 */
public final class ResourceFile {
    public byte[] buffer;
    public int position;

    public ResourceFile(NullTermString name) {
        InputStream in = ResourceFile.class.getResourceAsStream(
                "/" + StringUtils.decodeString(name, 0, StringUtils.shortStrlen(name.chars)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
        } catch (IOException e) {
        }
        this.buffer = out.toByteArray();
    }

    public static int readInt(ResourceFile file) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Each byte is masked to 0..255 before shifting in, so bytes 0x01, 0xFF, 0x00, 0x10
            // give 0x01FF0010 instead of a sign-extended value.
            value = (value << 8) | (readByte(file) & 0xFF);
        }
        return value;
    }

    public static byte readByte(ResourceFile file) {
        return file.buffer[file.position++];
    }

    public static void readFully(byte[] buf, int off, int len, ResourceFile file) {
        System.arraycopy(file.buffer, file.position, buf, off, len);
        file.position += len;
    }
}
