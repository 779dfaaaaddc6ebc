/**
 * Base for an animation that writes four values to a property of a target element: params 0 to 3
 * hold the current values, 4 to 7 offsets added when kind is nonzero, and 8 to 11 the last values
 * applied. update calls the target's applyState with false once while phase is 0, then with true
 * whenever the current values differ from the last applied ones or nothing has been applied since
 * bind. Subclasses produce the values in advance.
 */
public abstract class Motion extends Element {
    public byte kind;
    public byte locked;
    public Element target;
    public int property;
    public byte phase;
    public int[] params;

    public Motion() {
        this.params = new int[12];
    }

    /**
     * Mode true stores kind 0 and false stores kind 1; only a real change resets phase, so the
     * next update repeats the first applyState call.
     */
    public static void setMode(boolean mode, Motion motion) {
        boolean current;
        boolean inactive = true;
        if (motion.kind != 0) {
            current = false;
        } else {
            current = true;
        }
        if (mode != current) {
            if (mode) {
                inactive = false;
            }
            motion.kind = ((byte) (inactive ? 1 : 0));
            motion.phase = (byte) 0;
        }
    }

    public static void attach(Bundle bundle, Motion motion) {
        // Reads the target, the property as an int and the mode byte, in that order.
        motion.target = (Element) Bundle.readObject((byte) -1, true, false, bundle);
        motion.property = ResourceFile.readInt(bundle.stream);
        boolean mode = ResourceFile.readByte(bundle.stream) != 0;
        Motion.setMode(mode, motion);
    }

    public static void bind(Element target, int property, Motion motion) {
        motion.target = target;
        motion.property = property;
        motion.phase = (byte) 0;
        // Clearing locked makes the next update apply even if the values match the old snapshot.
        motion.locked = (byte) 0;
    }

    public static void setParams(short x, short y, short width, short height, Motion motion) {
        motion.params[4] = x;
        motion.params[5] = y;
        motion.params[6] = width;
        motion.params[7] = height;
    }

    public static void update(Motion motion) {
        int changed;
        if (motion.target == null) {
            return;
        }
        if (motion.phase == 0) {
            motion.target.applyState(motion.property, false, motion);
            motion.phase = (byte) 1;
        }
        if (motion.locked != 0) {
            changed = 0;
            int i = 0;
            while (i < 4) {
                if (motion.params[8 + i] != motion.params[0 + i]) {
                    changed = 1;
                    break;
                }
                ++i;
            }
        } else {
            changed = 1;
        }
        if (changed != 0) {
            motion.target.applyState(motion.property, true, motion);
            int i = 0;
            while (i < 4) {
                motion.params[8 + i] = motion.params[0 + i];
                ++i;
            }
            motion.locked = (byte) 1;
        }
    }

    public abstract void advance(int time, int delta);

    public void update(int time, int delta) {
        advance(time, delta);
    }

    public static void setReverse(boolean reverse, Motion motion) {
        // Shares params[4] with setParams' x, so one call overwrites the other.
        motion.params[4] = (reverse ? 1 : 0);
    }

    public static short[] getCoords(Motion motion) {
        int[] params = motion.params;
        short x;
        short y;
        short width;
        short height;
        if (motion.kind != 0) {
            // With kind nonzero, params[0] of 10 and params[4] of 5 give x 15; with kind 0 the
            // offsets are ignored.
            x = ((short) (params[0] + params[4]));
            y = ((short) (params[1] + params[5]));
            width = ((short) (params[2] + params[6]));
            height = ((short) (params[3] + params[7]));
        } else {
            x = ((short) params[0]);
            y = ((short) params[1]);
            width = ((short) params[2]);
            height = ((short) params[3]);
        }
        return new short[] { x, y, width, height };
    }

    public static int getCurrentX(Motion motion) {
        int[] params = motion.params;
        return motion.kind != 0 ? params[0] + params[4] : params[0];
    }
}
