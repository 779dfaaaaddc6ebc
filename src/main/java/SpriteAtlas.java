public final class SpriteAtlas {
    public ImageData image;
    public short[] frameTable;


    public static void drawFrame(int frame, RectLayout layout, short x, short y, short width, short height, boolean
            tileX, boolean tileY, SpriteAtlas atlas) {

        // Each frame takes eight entries: source rect, offset and size
        int base = frame << 3;
        short[] table = atlas.frameTable;

        short drawX = (short) (x + table[base + 4]);
        short drawY = (short) (y + table[base + 5]);
        // With tiling the region is repeated to fill the target box; the offset is passed relative
        // to x and y.
        if (tileX || tileY) {

            RectLayout.tileRegion(atlas.image,
                    table[base + 6],
                    table[base + 7],
                    ((short) (drawX - x)), ((short) (drawY - y)),
                    table[base + 0], table[base + 1], table[base + 2], table[base + 3], x, y, width, height, layout);
        } else {
            RectLayout.drawClipped(atlas.image, drawX, drawY,
                    table[base + 0], table[base + 1], table[base + 2],
                    table[base + 3], layout);
        }
    }


    public static short getFrameHeight(int frame, SpriteAtlas atlas) {
        return atlas.frameTable[
                (frame << 3) + 7];
    }


    public static short getFrameWidth(int frame, SpriteAtlas atlas) {
        return atlas.frameTable[
                (frame << 3) + 6];
    }
}
