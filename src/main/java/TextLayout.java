/**
 * A font: the glyph metrics and the atlas holding the glyph images.
 */
public final class TextLayout {
    /**
     * data[0] above 3 turns on kerning pairs, and data[1] is the line height.
     */
    public GlyphTable metrics;
    public SpriteAtlas atlas;
    
    /**
     * Passes the flags on to getAdvance in its own order: first, last, then unk.
     */
    public static int charWidth
    (short chr, 
     boolean unk, 
     boolean first, 
     boolean last,
     TextLayout layout) 
    {
        return GlyphTable.getAdvance
            ( layout.atlas, chr, first, last, unk, layout.metrics);
    }
    
    public static int getLineHeight(TextLayout layout) {
        return layout.metrics.data[1];
    }

    /**
     * Measures the whole string up to its terminator, with unk and first set.
     */
    public static int measure(NullTermString str, TextLayout layout) {
        return measureRange(str, 0, StringUtils.shortStrlen(str.chars), true, true, layout);
    }

    /**
     * A negative len means up to the terminator. Trailing characters that cannot be measured are
     * trimmed, each remaining character adds its advance, and kerning pairs adjust the sum when
     * data[0] exceeds 3.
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
            SpriteAtlas atlas = layout.atlas;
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
                         GlyphTable.findIndex( chr, metrics) 
                         == 
                         65535) && --span > 0);
                // A string of skipped characters only has no width.
                if (span == 0) {
                    return 0;
                }

            int index = offset + 1;

                chr = str.chars[offset];

                // Runs span minus one times, adding the current character while chr looks one
                // ahead; the post-decrement makes span reach 1 on the final pass, when the
                // lookahead is the last character and is mapped as such.
                while ((span--) > 1) 
                {
                    short current = chr;
                    chr = str.chars[index++];
                    int advance = GlyphTable.getAdvance
                        (atlas, current, first, false, unk, 
                         metrics);
                    w += advance;
                    if (metrics.data[0] > 3) {
                        current = GlyphTable.mapChar(current, false, metrics);
                        short nextChar = GlyphTable.mapChar
                            (chr, 
                             span == 1, 
                             metrics);
                        // pairs[pair][1] holds a signed adjustment, so it is cast to short before
                        // adding.
                        int pairOffset = 
                            GlyphTable.indexOf(
                                current, 
                                nextChar, metrics);
                        if (pairOffset != -1) {
                            w += (short) metrics.pairs[pairOffset][1];
                        }
                    }
                    // Only the first advance is taken with first set.
                    first = false;
                }

                // The last character is added with last set; for a one-character range, first is
                // still set too.
                w += GlyphTable.getAdvance( atlas, chr, first, true, 
                                           unk, metrics);
            }

            return w;
        }
    }

    /**
     * Draws from offset with the pen starting at x, y, where a negative len means up to the
     * terminator; characters mapping to 0 or without a glyph are skipped, and the pen moves by
     * what drawGlyph returns.
     */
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
        SpriteAtlas atlas = layout.atlas;
        if (len != 0) {

            int span = len;
            if (len < 0) {
                span = StringUtils.shortStrlen(str.chars);
                span -= offset;
            }

            boolean first = true;
            if (metrics.data[0] > 3) {
            int index = offset + 1;
                short firstChar = str.chars[offset];
                // The second mapChar argument marks the last character of the range, here true
                // when the range holds one character.
                short next = GlyphTable.mapChar( firstChar, span == 1, metrics);
                short ax = x;

                for (
                        ;
                        span > 1; 
                        span--) 
                {
                    // prev is drawn on this pass and next is its successor; span 2 at mapping time
                    // means next is the final character.
                    short prev = next;
                    int charIndex = index;
                    index++;
                    next = GlyphTable.
                        mapChar(
                                      str.chars[charIndex],
                                      span == 2, metrics);
                    if(prev != 0) {
                        int glyph = 
                           GlyphTable.findIndex(prev, 
                              metrics);
                        // A glyphless character is neither drawn nor kerned, and first stays as it
                        // was.
                        if (glyph == 65535) {
                            continue;
                        }

                        ax = GlyphTable.drawGlyph( 
                            atlas, 
                            rect, glyph, 
                            ax, y, 
                            first, 
                            metrics);
                        first = false;
                        int pairOffset = GlyphTable.indexOf( 
                                               prev, 
                                               next, 
                                               metrics);
                        if (pairOffset != -1) {
                            ax = (short)(ax 
                                               + 
                                               metrics.pairs[pairOffset][1]);
                        }
                    }
                }

                // The final character is drawn after the loop, from the pen position the loop
                // reached.
                if(next != 0) {
                    int glyph = 
                        GlyphTable.findIndex(next, 
                                             metrics);
                    if (glyph != 65535) {
                        x = ax;
                        x = 
                        GlyphTable.drawGlyph( 
                                 atlas, 
                                 rect, 
                                 glyph, 
                                 x, 
                                 y, 
                                 first, 
                                 metrics);
                    }
                }
            } else {
                // Without kerning, each character is mapped and drawn alone; the do-while draws at
                // least once, so span must start positive.
                do {
                    int charIndex = offset;
                    offset++;
                    short mapped = 
                              GlyphTable.mapChar(str.chars[charIndex], 
                                      span == 1, metrics);
                    if (mapped != 0) {
                        int glyph = GlyphTable.findIndex(mapped, 
                                metrics);
                        // first is cleared only once a glyph is actually drawn.
                        if (glyph != 65535) {
                            x =
                            GlyphTable.drawGlyph(
                                     atlas, 
                                      rect, 
                                      glyph, 
                                      x, 
                                      y, 
                                      first, 
                                      metrics);
                            first = false;
                        }
                    }
                } while ((--span) != 0);
            }
        }
    }
// End class TextLayout
}
