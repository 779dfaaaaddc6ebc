// Widget that draws a single ImageData frame, either directly or as a region.
public class FrameSprite extends Widget {

    public boolean tileX;                                    // flag bit 0 read from the stream
    public boolean tileY;                                    // flag bit 1 read from the stream
    public ImageData frame;                               // frame to draw

    // Stores the frame; with neither flag set, the widget takes the frame's size.
    public static void setFrame(ImageData frame, FrameSprite self) {
        self.frame = frame;
        // Tiled frames keep the widget's own size and fill it as a region.
        if (self.frame != null && !self.tileX && !self.tileY) {
            Widget.setSize(self.frame.width, self.frame.height, self);
        }
    }

    // Draws the frame clipped to the widget, or as a full region when a flag is set.
    public void draw(RectLayout ctx) {
        if (this.frame == null) return;

        if (!this.tileX && !this.tileY) {
            RectLayout.drawClipped(this.frame, this.posX, this.posY, (short) 0, (short) 0, this.width, this.height, ctx);
        } else {
            RectLayout.tileRegion(this.frame, this.frame.width, this.frame.height,
                (short) 0, (short) 0, (short) 0, (short) 0, this.frame.width, this.frame.height,
                this.posX, this.posY, this.width, this.height, ctx);
        }
    }

    // Reads the widget state, the frame and a flag byte.
    public void load(Bundle stream) {
        Widget.readState(stream, this);

        // Reads a value of type -21 and casts it to ImageData.
        this.frame = (ImageData) Bundle.readObject((byte) -21, true, false, stream);
        byte flags = ResourceFile.readByte(stream.stream);
        this.tileX = (flags & 1) != 0;
        this.tileY = (flags & 2) != 0;
    }
}
