/**
 * A sprite widget that shows one frame of a SpriteAtlas. load reads the atlas and the starting
 * frame from a bundle, setFrame wraps the frame index into range and sizes the widget to that
 * frame, and draw hands the current frame to SpriteAtlas.drawFrame. Property 7 of applyState
 * animates the frame index.
 */
public final class SpriteLayer extends FrameSprite {
    public int[] offsetBuf = new int[1];
    public SpriteAtlas frames;
    public int frameIndex;

    public final void draw(RectLayout layout) {

        if (frames == null) {
            return;
        }
        SpriteAtlas.drawFrame(frameIndex, layout, posX,
                posY, width, height, tileX, tileY, frames);
    }

    @Override
    public final void load(Bundle bundle) {

        this.frame = null;
        super.load(bundle);

        this.frames = (SpriteAtlas) Bundle.readObject((byte) 37, true, false, bundle);

        this.frameIndex = ResourceFile.readInt(bundle.stream);
        setFrame(frameIndex, this);
    }


    public final void applyState(int property, boolean
            apply, Motion
                    motion) {

        if (property == 7) {

            // Applying sets the frame from params[0], plus params[4] when motion.kind is not 0.
            // Otherwise the current frame is saved into params[4] as that base. With params[4] 2,
            // params[0] 3 and kind not 0, frame 5 is shown.
            if (apply) {

                int[] values = this.offsetBuf;
                for (int i = 0; i < 1; i++) {

                    values[i] = motion.params[i];
                    if (motion.kind != 0) {
                        values[i] += motion.params[4 + i];
                    }
                }
                setFrame(values[0], this);
            } else {

                int[] values = new int[1];
                values[0] = frameIndex;
                for (int j = 0; j < 1; j++) {
                    motion.params[4 + j] = values[j];
                }
            }
        } else {

            super.applyState(property, apply, motion);
        }
    }

    public static void setFrame(int frame, SpriteLayer layer) {

        SpriteAtlas atlas = layer.frames;
        if (atlas != null) {

            // Each frame takes eight entries in the atlas table
            frame %= (atlas.frameTable.length >> 3);
            // A negative frame counts back from the last one.
            if (frame < 0) {
                // With 4 frames (32 entries), -1 % 4 is -1 in Java, so 4 is added to give frame 3;
                // frame 9 gives 1.
                frame += atlas.frameTable.length >> 3;
            }

            layer.frameIndex = frame;

            short frameWidth = SpriteAtlas.getFrameWidth(frame, atlas);
            short frameHeight = SpriteAtlas.getFrameHeight(frame, atlas);

            // With tiling the layer keeps its own size on that axis so the frame tiles across it.
            if (layer.tileX) {
                frameWidth = layer.width;
            }
            if (layer.tileY) {
                frameHeight = layer.height;
            }

            Widget.setSize(frameWidth, frameHeight, layer);
        }
    }
}
