public final class ImageDrawer {
    // Draws frame number frame of the picture at its place.
    public static void draw(RectLayout layout, Picture picture, int frame) {
        // Drawn with zero extra offsets and both trailing flags false.
        SpriteAtlas.drawFrame(frame, layout, picture.x, picture.y, (short) 0, (short) 0, false, false, picture.atlas);
    }
}
