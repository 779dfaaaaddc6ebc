public final class GlyphTable {
    public short[] glyphs;
    public int[][] pairs = null;
    public short pairCount;
    public byte[] data = null;

    /**
     * Binary search over pairs, sorted by their first element, for the key made of s in the high
     * half and s2 in the low half; returns -1 when absent.
     */
    public static int indexOf(short s, short s2, GlyphTable glyphTable) {
        int i = ((s << 16) & (-65536)) | (s2 & 65535);
        int i2 = glyphTable.pairCount;
        int i3 = 0;
        int i4 = i2 - 1;
        while (true) {
            int i5 = i4;
            if (i3 > i5) {
                return -1;
            }
            int i6 = (i3 + i5) >> 1;
            int i7 = glyphTable.pairs[i6][0];
            if (i == i7) {
                return i6;
            }
            if (i < i7) {
                i4 = i6 - 1;
            } else {
                i3 = i6 + 1;
            }
        }
    }

    /**
     * Draws glyph i from its 8-short region record and returns the x position after it; when z is
     * set the x offset at index 4 is subtracted first.
     */
    public static short drawGlyph(SpriteAtlas spriteAtlas, RectLayout rectLayout, int i, short s, short s2, boolean z, GlyphTable glyphTable) {
        short[] regions = spriteAtlas.frameTable;
        int i2 = i << 3;
        short s4 = regions[i2 + 6];
        short s3 = regions[i2 + 4];
        short s5 = z ? (short) (s - s3) : s;
        SpriteAtlas.drawFrame(i, rectLayout, s5, s2, s4, regions[i2 + 7], false, false, spriteAtlas);
        return (short) (s4 + s5 + s3);
    }

    public static int getAdvance(SpriteAtlas spriteAtlas, short s, boolean z, boolean z2, boolean z3, GlyphTable glyphTable) {
        int i;
        int i2;
        int i3;
        short[] sArr = spriteAtlas.frameTable;
        short mapped = mapChar(s, z2, glyphTable);
        int indexOf = findIndex(mapped, glyphTable);
        // Unknown characters advance by 0.
        if (indexOf == 65535) {
            i2 = 0;
        } else {
            int i4 = indexOf << 3;
            if (z2 && z3) {
                i = sArr[i4 + 2];
            } else {
                i = sArr[i4 + 6];
            }
            if (z) {
                i3 = i;
            } else {
                i3 = i + sArr[i4 + 4];
            }
            i2 = i3;
        }
        return i2;
    }

    /**
     * Binary search over 8-short glyph records sorted by the unsigned code at offset 7; returns
     * 65535 when not found.
     */
    public static int findIndex(short s, GlyphTable glyphTable) {
        short[] sArr = glyphTable.glyphs;
        int length = sArr.length >> 3;
        int i = 0;
        int i2 = length - 1;
        int i3 = s & 65535;
        while (true) {
            int i4 = i2;
            if (i > i4) {
                return 65535;
            }
            int i5 = (i + i4) >> 1;
            int i6 = sArr[(i5 << 3) + 7] & 65535;
            if (i3 == i6) {
                return i5;
            }
            if (i3 < i6) {
                i2 = i5 - 1;
            } else {
                i = i5 + 1;
            }
        }
    }

    public static short mapChar(short s, boolean z, GlyphTable glyphTable) {
        short s2;
        int i = s & 65535;
        // Line breaks and these control codes map to 0, which draws nothing.
        if (i == 10 || i == 13 || i == 31 || i == 29 || i == 255) {
            return (short) 0;
        }
        if (i == 160 || i == 30) {
            return (short) 32;
        }
        // 173 becomes a hyphen only when z is set, otherwise 0.
        if (i == 173) {
            if (z) {
                s2 = 45;
            } else {
                s2 = 0;
            }
            s = s2;
        }
        return s;
    }
}
