/*
 * Rebuilds a PNG file in memory from a compact bundle record and turns it into an Image. The
 * palette is kept apart so the same pixel bytes can be rendered again with another palette. decode
 * writes the chunk headers around the bytes it reads and leaves a slot at offset 33 that
 * createImage fills with a PLTE chunk.
 */
import javax.microedition.lcdui.Image;

public class ImageItem extends ImageData {
    public Image image;

    public static int readInto(Bundle bundle, int count, byte[] buffer, int offset) {
        ResourceFile.readFully(buffer, offset, count, bundle.stream);
        return offset + count;
    }

    public static void copyImage(ImageData source, byte[] palette, ImageItem item) {
        ImageItem.createImage(source.pixels, palette, item);
        item.pixels = null;
    }

    public void decode(Bundle bundle) {
        int remaining = ResourceFile.readInt(bundle.stream);
        short paletteCount = Bundle.readShort(bundle);
        short alphaLength = Bundle.readShort(bundle);
        boolean keepPixels = ResourceFile.readByte(bundle.stream) != 0;
        int header = 33;
        int paletteSize = paletteCount * 3;
        if (paletteCount > 0) {
            paletteSize += 12;
            header += paletteSize;
        }
        if (alphaLength > 0) {
            header += alphaLength + 12;
            remaining -= alphaLength + 4;
        }
        byte[] buffer = new byte[header + (4 + remaining - 21 + 12 + 4)];
        // The 16 bytes of signature and IHDR length and type, plus 17 bytes of IHDR data and CRC,
        // put pos at 33. Example: 16 palette entries, no alpha and remaining 121 give a 60-byte
        // slot ending at 93. Another 4, 4 and 100 bytes bring pos to 201, and IEND ends at 213,
        // the buffer size.
        int pos = readInto(bundle, 17, buffer, StringUtils.writeString("\u0089PNG\r\n\u001a\n\0\0\0\rIHDR", buffer, 0));
        pos += paletteSize;
        if (alphaLength > 0) {
            buffer[pos++] = 0;
            buffer[pos++] = 0;
            buffer[pos++] = (byte) (alphaLength >>> 8);
            buffer[pos++] = (byte) (alphaLength & 0xFF);
            pos = readInto(bundle, alphaLength + 4, buffer, StringUtils.writeString("tRNS", buffer, pos));
        }
        pos = readInto(bundle, 4, buffer, pos);
        pos = readInto(bundle, remaining - 21, buffer, StringUtils.writeString("IDAT", buffer, pos));
        StringUtils.writeString("\0\0\0\0IEND\u00aeB`\u0082", buffer, pos);
        ImageItem.createImage(buffer, (byte[]) Bundle.readObject((byte) 33, false, false, bundle), this);
        // Keeping buffer lets setData rebuild the image with another palette.
        this.pixels = keepPixels ? buffer : null;
    }

    public static void setData(byte[] palette, ImageItem item) {
        ImageItem.createImage(item.pixels, palette, item);
    }

    public static void createImage(byte[] buffer, byte[] palette, ImageItem item) {
        // The palette array holds the entry bytes plus a 4-byte CRC, so the length field leaves
        // out 4; a 52-byte array writes length 48.
        int length = palette.length - 4;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = (byte) (length >>> 8);
        buffer[36] = (byte) (length & 0xFF);
        StringUtils.writeString("PLTE", buffer, 37);
        System.arraycopy(palette, 0, buffer, 41, palette.length);
        Image image = Image.createImage(buffer, 0, buffer.length);
        item.width = (short) image.getWidth();
        item.height = (short) image.getHeight();
        item.image = image;
    }
}
