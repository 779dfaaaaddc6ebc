/**
 * Turns a step count into a non-positive value and writes it with the ruler's index into the
 * motion parameters before an update.
 */
public final class Ruler extends Motion {
    public short index;

    public final void advance(int step, int extra) {
        // The cap bounds scaled at 264000.
        if (step > 4000) {
            step = 4000;
        }
        // Example: step 1000 gives scaled 66000, total 11173340 and integer part 170, and one
        // subtraction leaves -362.
        int fixedStep = step << 16;
        int scaled = (int) ((long) fixedStep * 66 >> 16);
        // 16.16 fixed-point polynomial in scaled, brought down to a non-positive value in steps of 532
        int value = (int) ((long) 52297728 * scaled >> 16);
        int factor = (int) ((long) (int) ((long) (int) ((long) 32768 * -13074432 >> 16) * scaled >> 16) * scaled >> 16);
        int total = -34865152 + value + factor;
        value = total >> 16;
        while (value > 0) {
            value -= 532;
        }
        this.params[0] = (short) value;
        this.params[1] = this.index;
        Motion.update(this);
    }

    public Ruler(int index) {
        this.index = (short) index;
        this.kind = 0;
        this.property = 1;
    }
}
