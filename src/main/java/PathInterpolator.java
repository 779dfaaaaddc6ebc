/**
 * Evaluates a keyframed path held in one short array and writes the channel values into the
 * Motion's params before calling Motion.update. advance finds the key at the given time and reads
 * its samples into the static SampleBuffer.cursors at offset 0. When path[4] is 1 it also reads
 * the next key at offset 4 and blends the two, either with a 16.16 weight or by a rounded integer
 * division. Time wraps by the period in path[5], and key times start at path[7].
 */
public final class PathInterpolator extends Motion {
    public short[] coefficients;

    /**
     * Attaches the Motion part first, then reads the coefficient array from the bundle.
     */
    public static void read(Bundle bundle, PathInterpolator pathInterpolator) {
        Motion.attach(bundle, pathInterpolator);
        pathInterpolator.coefficients = (short[]) Bundle.readObject((byte) 89, false, false, bundle);
    }

    public PathInterpolator() {
    }

    public PathInterpolator(short[] coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * Samples the path at the given time and writes one value per channel to params, wrapping the
     * time by the period path[5] when it is not zero.
     */
    @Override // Motion
    public final void advance(int time, int delta) {
        // Without a target nothing is sampled or updated.
        if (this.target == null) {
            return;
        }
        short[] path = this.coefficients;
        int[] out = this.params;
        short channels = path[1];
        short period = path[5];
        int[] cursors = SampleBuffer.cursors;
        int t = time;
        // Java's % keeps the sign of time, so time -3 with period 10 gives -3, which is moved to
        // 7.
        if (period != 0) {
            int wrapped = time % period;
            if (wrapped < 0) {
                wrapped += period;
            }
            t = wrapped;
        }
        int index = SampleBuffer.findIndex(t, path);
        SampleBuffer.readSamples(index, cursors, 0, path);
        if (path[4] == 1) {
            SampleBuffer.readSamples(index + 1, cursors, 4, path);
            // path[2] above 2 selects blending by a 16.16 weight.
            if (path[2] > 2) {
                int next = index + 1;
                int tAdjusted = t;
                int keyTime = path[7 + index];
                int span = 0;
                // On the last key the span runs to the period end and on to the first key time;
                // with period 0 the span stays 0 and the weight becomes 65536, which yields the
                // next key's samples.
                if (next >= path[0]) {
                    if (path[5] != 0) {
                        span = (path[5] - keyTime) + path[7];
                        if (t < keyTime) {
                            tAdjusted = t + path[5];
                        }
                    }
                } else {
                    span = path[7 + next] - keyTime;
                }
                int weight;
                if (span == 0) {
                    weight = 65536;
                } else {
                    // Keys at 10 and 20 with t 15 give weight (5 << 16) / 10 = 32768, so each
                    // channel is the average of both samples.
                    weight = ((tAdjusted - keyTime) << 16) / span;
                }
                int c = 0;
                while (c < channels) {
                    // Widening to long keeps a 16.16 weight times a large sample from overflowing
                    // before the shift.
                    out[c] = (int) ((cursors[c] * (65536L - weight) + (long) cursors[4 + c] * weight) >> 16);
                    c++;
                }
                Motion.update(this);
                return;
            } else {
                int tAdjusted = t;
                // from greater than to means the pair crosses the period end, so the target key
                // time, and t when it lies before that key, are moved one period later.
                int from = SampleBuffer.clampIndex(index, path);
                int to = SampleBuffer.clampIndex(index + 1, path);
                int fromTime = path[7 + from];
                int toTime = path[7 + to];
                if (from > to) {
                    if (t < toTime) {
                        tAdjusted = t + period;
                    }
                    toTime += period;
                }
                int keySpan = toTime - fromTime;
                if (keySpan != 0) {
                    int half = keySpan >> 1;
                    int halfAbs = half;
                    if (half < 0) {
                        halfAbs = -half;
                    }
                    for (int c = 0; c < channels; c++) {
                        int sum = (toTime - tAdjusted) * cursors[c] + ((tAdjusted - fromTime) * cursors[c + 4]);
                        // Adds half the span, with the sign of sum, before dividing in order to
                        // round: span 10 with sum 47 gives 5, and sum -47 gives -5. A zero span
                        // leaves the current samples in place.
                        cursors[c] = (sum + (sum < 0 ? (-halfAbs) + 1 : halfAbs)) / keySpan;
                    }
                }
            }
        }
        // Without blending, or after the rounded blend, the cursors are copied out as they are.
        for (int c = 0; c < channels; c++) {
            out[c] = cursors[c];
        }
        Motion.update(this);
    }
}
