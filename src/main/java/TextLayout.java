/**
 * Methods for string operations.
 *
 */
public final class TextLayout {
    public GlyphTable metrics;
    public SpriteAtlas kerning;
    
    public static int charWidth
    (short chr, 
     boolean unk, 
     boolean first, 
     boolean last,
     TextLayout layout) 
    {
        return GlyphTable.getAdvance
            ( layout.kerning, chr, first, last, unk, (GlyphTable) layout.metrics);
    }
    
    public static int getLineHeight(TextLayout layout) {
        // The second metrics entry holds the line height.
        return ((GlyphTable) layout.metrics).data[1];
    }

    public static int measure(NullTermString str, TextLayout layout) {
        return measureRange(str, 0, StringUtils.shortStrlen(str.chars), true, true, layout);
    }

    /**
     * A negative len measures to the terminator; trailing line feeds, 255s and unknown glyphs are
     * left out of the width.
     */
    public static int measureRange(NullTermString str, 
                int offset, 
                int len, 
                boolean unk,
                boolean first, 
                TextLayout layout) 
    {
        if (len == 0) {
            return 0;
        } else {
            GlyphTable metrics = layout.metrics;
            SpriteAtlas kerning = layout.kerning;
            int span = len;
            if (len < 0) {
                span = StringUtils.shortStrlen(str.chars);
                span = span - offset;
            }

            int w = 0;

            if (span > 0) {
                short chr;
                // Skip trailing characters that have no glyph
                do {
                    chr = str.chars[span + offset - 1];
                } while ((chr == 255 
                         || chr == 10 
                         || 
                         GlyphTable.findIndex( chr, (GlyphTable) metrics) 
                         == 
                         65535) && --span > 0);
                // A string of skipped characters only has no width.
                if (span == 0) {
                    return 0;
                }

            // Each char's advance is taken before its successor is read, so kerning against the
            // next char can be added.
            int index = offset + 1;

                chr = str.chars[offset];

                while ((span--) > 1) 
                {
                    short a = chr;
                    chr = str.chars[index++];
                    int advance = GlyphTable.getAdvance
                        (kerning, a, first, false, unk, 
                         (GlyphTable) metrics);
                    w += advance;
                    // Metrics versions above 3 carry pair-kerning tables; older ones use plain
                    // advances only.
                    if (((GlyphTable) metrics).data[0] > 3) {
                        a = GlyphTable.mapChar(a, false, (GlyphTable) metrics);
                        short nextChar = GlyphTable.mapChar
                            (chr, 
                             span == 1, 
                             (GlyphTable) metrics);
                        // pairs[pair][1] holds a signed adjustment, so it is cast to short before
                        // adding.
                        int pairOffset = 
                            GlyphTable.indexOf(
                                a, 
                                nextChar, (GlyphTable) metrics);
                        if (pairOffset != -1) {
                            int offsetValue = ((GlyphTable) metrics).pairs[pairOffset][1];
                            w += (short) offsetValue;
                        }
                    }
                    first = false;
                }

                // The last char is measured with the last-char flag set.
                w += GlyphTable.getAdvance( kerning, chr, first, true, 
                                           unk, (GlyphTable) metrics);
            }

            return w;
        }
    }

    public static void drawRange(
                                 RectLayout rect,
                                 NullTermString str, 
                                 short x, 
                                 short y, 
                                 int offset,
                                 int len, 
                                 TextLayout layout) 
    {
        GlyphTable metrics = layout.metrics;
        SpriteAtlas kerning = layout.kerning;
        if (len != 0) {

            int span = len;
            if (len < 0) {
                span = StringUtils.shortStrlen(str.chars);
                span -= offset;
            }

            boolean first = true;
            // Kerned drawing normalises each char against its successor, using the end flag for
            // the final char.
            if (((GlyphTable) metrics).data[0] > 3) {
            int index = offset + 1;
                short rightChar = str.chars[offset];
                short a = GlyphTable.mapChar( rightChar, span == 1, (GlyphTable) metrics);
                short ax = x;

                for (
                        ;
                        span > 1; 
                        span--) 
                {
                    short prev = a;
                    int c = index;
                    index++;
                    short retVal = GlyphTable.
                        mapChar(
                                      str.chars[c],
                                      span == 2, (GlyphTable) metrics);
                    a = retVal;
                    // A normalised value of 0 draws nothing and adds no kerning.
                    if(prev != 0) {
                        int glyph = 
                           GlyphTable.findIndex(prev, 
                              (GlyphTable) metrics);
                        // Unknown glyphs are skipped and add no kerning.
                        if (glyph == 65535) {
                            continue;
                        }

                        ax = GlyphTable.drawGlyph( 
                            kerning, 
                            rect, glyph, 
                            ax, y, 
                            first, 
                            (GlyphTable) metrics);
                        first = false;
                        int pairOffset = GlyphTable.indexOf( 
                                               prev, 
                                               a, 
                                               (GlyphTable) metrics);
                        if (pairOffset != -1) {
                            ax = (short)(ax 
                                               + 
                                               ((GlyphTable) metrics).pairs[pairOffset][1]);
                        }
                    }
                }

                if(a != 0) {
                    int glyph = 
                        GlyphTable.findIndex(a, 
                                             (GlyphTable) metrics);
                    if (glyph != 65535) {
                        x = ax;
                        x = 
                        GlyphTable.drawGlyph( 
                                 kerning, 
                                 rect, 
                                 glyph, 
                                 x, 
                                 y, 
                                 first, 
                                 (GlyphTable) metrics);
                    }
                }
            } else {
                // Unkerned drawing walks span chars; span must be positive here or the loop never
                // reaches zero.
                do {
                    int charIndex = offset;
                    offset++;
                    short retVal = 
                              GlyphTable.mapChar(str.chars[charIndex], 
                                      span == 1, (GlyphTable) metrics);
                    if (retVal != 0) {
                        int glyph = GlyphTable.findIndex(retVal, 
                                (GlyphTable) metrics);
                        if (glyph != 65535) {
                            x =
                            GlyphTable.drawGlyph(
                                     kerning, 
                                      rect, 
                                      glyph, 
                                      x, 
                                      y, 
                                      first, 
                                      (GlyphTable) metrics);
                            first = false;
                        }
                    }
                } while ((--span) != 0);
            }
        }
    }
// End class TextLayout
}
