/**
 * Splits text at a PatternSearcher's separator into space-trimmed pieces, and holds the results of
 * the product check that StoreScreen runs: mode, the items and filters arrays with their counts,
 * and the status sprite. splitItems advances searcher.start as it goes, so one call uses up the
 * searcher.
 */
public final class TextSplitter {
    public SpriteSlot status;
    public NullTermString buffer;
    public int mode;
    public NullTermString[] items;
    public int itemCount;
    public NullTermString[] filters = null;
    public int filterCount;


    public TextSplitter() {

        this.items = null;
        this.mode = 0;
        this.buffer = new NullTermString();
    }


    public static boolean isValidState(TextSplitter splitter) {
        if (splitter.mode != 2 && splitter.mode != 3) {
            return false;
        } else {
            return true;
        }
    }

    public static NullTermString[] splitItems(PatternSearcher searcher, int count, TextSplitter splitter) {

        NullTermString[] parts = null;
        if (count > 0) {
            parts = new NullTermString[count];

            int n = 0;
            // The result has count slots; if the text runs out of pieces first, the array is
            // returned early with the remaining slots null.
            while (n < count) {

                // Check whether anything but separators is left
                boolean found = false;
                boolean first = true;

                NullTermString text = searcher.text;
                int position = searcher.start;

                int textLength = StringUtils.shortStrlen(text.chars);
                int patternLength = StringUtils.shortStrlen(searcher.pattern.chars);

                // Leading separators are skipped. Without overlapping, each one keeps first true,
                // so runs of separators collapse; with overlapping, a second separator in a row
                // counts as a piece, an empty one.
                for (; position < textLength && !found; position += patternLength) {
                    if (PatternSearcher.matchAt(text.chars, position, patternLength, searcher)) {
                        if (first) {
                            first = !searcher.overlapping;
                        } else {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }

                if (!found) {
                    return parts;
                }

                NullTermString piece = new NullTermString();
                short[] chars = searcher.text.chars;
                int separatorLength = StringUtils.shortStrlen(searcher.pattern.chars);
                int totalLength = StringUtils.shortStrlen(searcher.text.chars);

                // The end search starts at searcher.start, skips a leading separator the same way,
                // and stops at the next separator or at the end of the text.
                int endIndex = searcher.start - 1;
                first = true;
                while (endIndex < totalLength) {
                    endIndex++;
                    if (PatternSearcher.matchAt(chars, endIndex, separatorLength, searcher)) {
                        if ((searcher.start != endIndex) || !first) {
                            break;
                        }
                        first = !searcher.overlapping;
                        searcher.start += separatorLength;
                        endIndex += separatorLength - 1;
                    }
                }

                NullTermString raw = new NullTermString(searcher.text, searcher.start,
                        endIndex - searcher.start);
                // start is left on the separator that ended this piece, which the next round skips
                // as a leading separator. For a, b the pieces are a and, after trimming, b.
                searcher.start = endIndex;

                // Trim spaces on both ends
                int startIndex = 0;
                int lastIndex = StringUtils.shortStrlen(raw.chars) - 1;
                // Only spaces are trimmed here, not tabs or line breaks.
                for (; startIndex <= lastIndex && raw.chars[startIndex] == 0x20; startIndex++) {
                }
                for (; startIndex <= lastIndex && raw.chars[lastIndex] == 0x20; lastIndex--) {
                }

                NullTermString trimmed = NullTermString.substring(startIndex, (lastIndex
                        - startIndex) + 1, raw);
                NullTermString.copyTo(trimmed, piece);
                parts[n++] = piece;
            }
        }
        return parts;
    }
}
