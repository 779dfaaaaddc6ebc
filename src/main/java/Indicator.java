/**
 * Shows an integer level as text and animates it toward a target through a two-sample curve bound
 * to property 101. update writes the current level at time 0 and the target at time 500. While the
 * motion runs, applyState with flag set passes the current value to setLevel, which rewrites the
 * label only when the value changes.
 */
public final class Indicator extends Element {
    public ChildContainer owner;
    public int type;
    public TextBlock display;
    public short[] values;
    public PathInterpolator animator = new PathInterpolator();
    public int level;

    private static NullTermString createLabel(int key, Indicator indicator) {
        int type = indicator.type;
        // Type 1 uses IntText.toText and type 3 IntText.toSignedText; type 2 and any other type
        // use a NullTermString.
        return (type == 1) ? IntText.toText(key) : ((type == 2) ? new NullTermString(key) : ((type == 3) ? IntText.toSignedText(key) : new NullTermString(key)));
    }

    public static void update(int key, Indicator indicator) {
        int[] from = {indicator.level};
        int[] to = new int[1];
        to[0] = key;
        SampleBuffer.writeSamples(0, (short) 0, from, indicator.values);
        SampleBuffer.writeSamples(1, (short) 500, to, indicator.values);
    }

    public Indicator(TextBlock display, int type, ChildContainer owner) {
        this.values = SampleBuffer.createBuffer((short) 2, (byte) 4, (byte) 0, (byte) 1);
        this.display = display;
        this.owner = owner;
        this.type = type;
        Motion.bind(this.animator.target, 101, this.animator);
        this.animator.coefficients = values;
        Motion.bind(this, this.animator.property, this.animator);
        values[4] = 1;
        TextBlock.setText(createLabel(level, this), this.display);
    }

    public Indicator(TextBlock display, int type) {
        this(display, type, null);
    }

    public static void setLevel(int newLevel, Indicator indicator) {
        if (indicator.level != newLevel) {
            indicator.level = newLevel;
            TextBlock.setText(createLabel(indicator.level, indicator), indicator.display);
            if (indicator.type == 2) {
                // Only type 2 also calls IntText.placeBeforeText with the owner after each change.
                IntText.placeBeforeText(indicator.owner, indicator.display);
            }
        }
    }

    public final void applyState(int key, boolean flag, Motion motion) {
        if (key != 101) {
            super.applyState(key, flag, motion);
            return;
        }
        if (flag) {
            Indicator.setLevel(Motion.getCurrentX(motion), this);
        } else {
            // Without flag, the level is written back into the motion's params[4].
            motion.params[4] = this.level;
        }
    }
}
