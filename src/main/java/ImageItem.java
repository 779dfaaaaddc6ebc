import javax.microedition.lcdui.Image;

public class ImageItem extends ImageData {
    public Image image;

    public static int readInto(Bundle bundle, int count, byte[] buffer, int offset) {
        ResourceFile.readFully(buffer, offset, count, bundle.stream);
        return offset + count;
    }

    public static void copyImage(ImageData source, byte[] buffer, ImageItem item) {
        ImageItem.createImage(source.pixels, buffer, item);
        item.pixels = null;
    }

    public void decode(Bundle bundle) {
        int remaining = ResourceFile.readInt(bundle.stream);
        short c = Bundle.readShort(bundle);
        short c1 = Bundle.readShort(bundle);
        boolean flag = ResourceFile.readByte(bundle.stream) != 0;
        int header = 33;
        int size3 = c * 3;
        if (c > 0) {
            size3 += 12;
            header += size3;
        }
        if (c1 > 0) {
            header += c1 + 12;
            remaining -= c1 + 4;
        }
        byte[] buffer = new byte[header + (4 + remaining - 21 + 12 + 4)];
        int pos = readInto(bundle, 17, buffer, StringUtils.writeString("\u0089PNG\r\n\u001a\n\0\0\0\rIHDR", buffer, 0));
        pos += size3;
        if (c1 > 0) {
            buffer[pos++] = 0;
            buffer[pos++] = 0;
            buffer[pos++] = (byte) (c1 >>> 8);
            buffer[pos++] = (byte) (c1 & 0xFF);
            pos = readInto(bundle, c1 + 4, buffer, StringUtils.writeString("tRNS", buffer, pos));
        }
        pos = readInto(bundle, 4, buffer, pos);
        pos = readInto(bundle, remaining - 21, buffer, StringUtils.writeString("IDAT", buffer, pos));
        StringUtils.writeString("\0\0\0\0IEND\u00aeB`\u0082", buffer, pos);
        ImageItem.createImage(buffer, (byte[]) Bundle.readObject((byte) 33, false, false, bundle), this);
        this.pixels = flag ? buffer : null;
    }

    public static void setData(byte[] palette, ImageItem item) {
        ImageItem.createImage(item.pixels, palette, item);
    }

    public static void createImage(byte[] buffer, byte[] source, ImageItem item) {
        int length = source.length - 4;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = (byte) (length >>> 8);
        buffer[36] = (byte) (length & 0xFF);
        StringUtils.writeString("PLTE", buffer, 37);
        System.arraycopy(source, 0, buffer, 41, source.length);
        Image image = Image.createImage(buffer, 0, buffer.length);
        item.width = (short) image.getWidth();
        item.height = (short) image.getHeight();
        item.image = image;
    }
}
