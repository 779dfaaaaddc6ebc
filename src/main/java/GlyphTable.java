/**
 * Measures and draws text glyphs. A character is normalized by mapChar, then found by binary
 * search over the glyphs records, which hold eight shorts each and are keyed by the code at index
 * 7. The glyph index found there is used directly into a SpriteAtlas frameTable, whose eight-short
 * record gives the width and x offset for drawing and advancing. Pairs are found by a separate
 * binary search on a packed 32-bit key.
 */
public final class GlyphTable {
    public short[] glyphs;
    public int[][] pairs = null;
    public short pairCount;
    public byte[] data = null;

    /**
     * Binary search over pairs, sorted by their first element, for the key made of first in the high
     * half and second in the low half; returns -1 when absent.
     */
    public static int indexOf(short first, short second, GlyphTable glyphTable) {
        // Packs the two codes into one int with first in the upper 16 bits, so first 1 and second
        // 2 give 65538, which is compared with pairs[i][0].
        int key = ((first << 16) & (-65536)) | (second & 65535);
        int count = glyphTable.pairCount;
        int low = 0;
        // pairCount, not pairs.length, bounds the search; a count of zero makes high -1, and the
        // search returns -1 at once.
        int high = count - 1;
        while (true) {
            int top = high;
            if (low > top) {
                return -1;
            }
            int mid = (low + top) >> 1;
            int pairKey = glyphTable.pairs[mid][0];
            if (key == pairKey) {
                return mid;
            }
            if (key < pairKey) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
    }

    /**
     * Draws glyph from its 8-short region record and returns the x position after it; when
     * applyOffset is set the x offset at index 4 is subtracted first.
     */
    public static short drawGlyph(SpriteAtlas spriteAtlas, RectLayout layout, int glyph, short x, short y, boolean applyOffset, GlyphTable glyphTable) {
        short[] regions = spriteAtlas.frameTable;
        // Each glyph owns eight consecutive shorts, so glyph 3 starts at 24; index 6 is the width,
        // 4 the x offset, and 7 is passed on to drawFrame.
        int base = glyph << 3;
        short width = regions[base + 6];
        short offsetX = regions[base + 4];
        short drawX = applyOffset ? (short) (x - offsetX) : x;
        SpriteAtlas.drawFrame(glyph, layout, drawX, y, width, regions[base + 7], false, false, spriteAtlas);
        // With applyOffset, x 10, offset 2 and width 6 draw at 8 and return 16, which is x plus
        // width; without it the result is x plus width plus offset.
        return (short) (width + drawX + offsetX);
    }

    public static int getAdvance(SpriteAtlas spriteAtlas, short ch, boolean first, boolean last, boolean unk, GlyphTable glyphTable) {
        int width;
        int result;
        int advance;
        short[] regions = spriteAtlas.frameTable;
        // Mapping happens before lookup, so a code that mapChar turns into 0 is searched for as
        // code 0.
        short mapped = mapChar(ch, last, glyphTable);
        int glyph = findIndex(mapped, glyphTable);
        // 65535 is findIndex's not-found value, and an unknown character advances by 0.
        if (glyph == 65535) {
            result = 0;
        } else {
            int base = glyph << 3;
            // last together with unk takes the width at index 2 instead of index 6; first leaves
            // the index-4 offset out of the advance.
            if (last && unk) {
                width = regions[base + 2];
            } else {
                width = regions[base + 6];
            }
            if (first) {
                advance = width;
            } else {
                advance = width + regions[base + 4];
            }
            result = advance;
        }
        return result;
    }

    public static int findIndex(short ch, GlyphTable glyphTable) {
        short[] glyphs = glyphTable.glyphs;
        // Records are eight shorts sorted by the unsigned code at index 7, so 40 shorts give five
        // records.
        int length = glyphs.length >> 3;
        int low = 0;
        int high = length - 1;
        // Masks to unsigned so codes above 32767 compare in the table's order rather than as
        // negatives.
        int code = ch & 65535;
        while (true) {
            int top = high;
            if (low > top) {
                return 65535;
            }
            int mid = (low + top) >> 1;
            int midCode = glyphs[(mid << 3) + 7] & 65535;
            if (code == midCode) {
                return mid;
            }
            if (code < midCode) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
    }

    public static short mapChar(short ch, boolean last, GlyphTable glyphTable) {
        short mapped;
        int code = ch & 65535;
        // Codes 10, 13, 31, 29 and 255 yield 0, and codes 160 and 30 yield 32; every other code
        // except 173 passes through unchanged.
        if (code == 10 || code == 13 || code == 31 || code == 29 || code == 255) {
            return 0;
        }
        if (code == 160 || code == 30) {
            return 32;
        }
        // 173 becomes a hyphen only when last is set, otherwise 0.
        if (code == 173) {
            if (last) {
                mapped = 45;
            } else {
                mapped = 0;
            }
            ch = mapped;
        }
        return ch;
    }
}
