public final class PathInterpolator extends Motion {
    public short[] coefficients;

    public static void read(Bundle bundle, PathInterpolator pathInterpolator) {
        Motion.attach(bundle, pathInterpolator);
        pathInterpolator.coefficients = (short[]) Bundle.readObject((byte) 89, false, false, bundle);
    }

    public PathInterpolator() {
    }

    public PathInterpolator(short[] sArr) {
        this.coefficients = sArr;
    }

    /**
     * Samples the path at time i and writes s channel values to params, wrapping the time by the
     * period sArr[5] when it is not zero.
     */
    @Override // Motion
    public final void advance(int i, int i2) {
        if (this.target == null) {
            return;
        }
        short[] sArr = this.coefficients;
        int[] iArr = this.params;
        short s = sArr[1];
        short s2 = sArr[5];
        int[] iArr2 = SampleBuffer.cursors;
        int i4 = i;
        if (s2 != 0) {
            int i5 = i % s2;
            // Java's % keeps the sign of the dividend, so negative times are shifted up into 0 to
            // period minus 1.
            if (i5 < 0) {
                i5 += s2;
            }
            i4 = i5;
        }
        int index = SampleBuffer.findIndex(i4, sArr);
        SampleBuffer.readSamples(index, iArr2, 0, sArr);
        if (sArr[4] == 1) {
            SampleBuffer.readSamples(index + 1, iArr2, 4, sArr);
            if (sArr[2] > 2) {
                int i6 = index + 1;
                int i7 = i4;
                int i8 = sArr[7 + index];
                int span = 0;
                // At the last key the span wraps past the period back to the first key time.
                if (i6 >= sArr[0]) {
                    if (sArr[5] != 0) {
                        span = (sArr[5] - i8) + sArr[7];
                        if (i4 < i8) {
                            i7 = i4 + sArr[5];
                        }
                    }
                } else {
                    span = sArr[7 + i6] - i8;
                }
                int i3;
                if (span == 0) {
                    // A zero span takes the next sample fully, avoiding a divide by zero.
                    i3 = 65536;
                } else {
                    // 16.16 fraction, for example halfway between keys gives 32768.
                    i3 = ((i7 - i8) << 16) / span;
                }
                int i9 = 0;
                while (i9 < s) {
                    // Long arithmetic keeps the weighted sum from overflowing before the shift.
                    iArr[i9] = (int) ((iArr2[i9] * (65536L - i3) + (long) iArr2[4 + i9] * i3) >> 16);
                    i9++;
                }
                Motion.update(this);
                return;
            } else {
                int i10 = i4;
                int from = SampleBuffer.clampIndex(index, sArr);
                int to = SampleBuffer.clampIndex(index + 1, sArr);
                int i11 = sArr[7 + from];
                int i12 = sArr[7 + to];
                if (from > to) {
                    if (i4 < i12) {
                        i10 = i4 + s2;
                    }
                    i12 += s2;
                }
                int i13 = i12 - i11;
                if (i13 != 0) {
                    // Adding half the span with the sign of the numerator rounds to the nearest
                    // value instead of toward zero.
                    int i14 = i13 >> 1;
                    int i15 = i14;
                    if (i14 < 0) {
                        i15 = -i14;
                    }
                    for (int i16 = 0; i16 < s; i16++) {
                        int i17 = (i12 - i10) * iArr2[i16] + ((i10 - i11) * iArr2[i16 + 4]);
                        iArr2[i16] = (i17 + (i17 < 0 ? (-i15) + 1 : i15)) / i13;
                    }
                }
            }
        }
        for (int i18 = 0; i18 < s; i18++) {
            iArr[i18] = iArr2[i18];
        }
        Motion.update(this);
    }
}
