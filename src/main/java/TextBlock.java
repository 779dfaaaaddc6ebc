/**
 * A text widget: text wrapped to the widget's width with font. lineEnds holds three shorts per
 * line: pixel width, start index and end index (a breaking space or line feed is left out).
 * alignment 0 is left, 1 centred, 2 right.
 */
public class TextBlock extends Widget {
    public NullTermString text;
    public TextLayout font;
    public int lineCount;
    public short[] lineEnds;
    public byte alignment;
    public short wrapWidth;

    public static void setText(NullTermString text, TextBlock block) {
        block.text = text;
        wrap(block);
    }

    public static void setFont(TextLayout font, TextBlock block) {
        block.font = font;
        wrap(block);
    }

    public void read(Bundle bundle) {
        Widget.readState(bundle, this);
        this.font = (TextLayout) Bundle.readObject((byte) 5, true, false, bundle);
        this.text = (NullTermString) Bundle.readObject((byte) 1, true, false, bundle);
        this.alignment = ResourceFile.readByte(bundle.stream);
        wrap(this);
    }

    // setPosition calls this too; only a new width needs a new wrap.
    public void onSizeChanged() {
        // wrapWidth is the width of the last wrap, so a move at the same width keeps the lines.
        if (this.width != this.wrapWidth) {
            wrap(this);
        }
    }

    /**
     * Breaks at line feeds, after a soft hyphen (173) or at a space, and inside a word only when
     * the word alone is wider than the widget.
     */
    public static void wrap(TextBlock block) {
        refreshClip(block);
        block.lineCount = 0;
        block.lineEnds = null;
        block.wrapWidth = block.width;
        if (block.text == null || block.font == null) {
            return;
        }
        short[] chars = block.text.chars;
        int length = StringUtils.shortStrlen(chars);
        // Each line but the last takes at least one char, so length + 1 lines of three shorts are
        // enough.
        short[] ends = new short[3 * (length + 1)];
        int lines = 0;
        int start = 0;
        // With <= an empty text, or one ending in a line feed, still gets a final empty line.
        while (start <= length) {
            int end = start;
            int cut = -1;
            int next = -1;
            while (end < length && chars[end] != 10) {
                // A space ends the line before it and the next line starts after it, so the space
                // is left out.
                if (chars[end] == 32) {
                    cut = end;
                    next = end + 1;
                }
                // The width test needs one char on the line first, so a char wider than the widget
                // still gets a line of its own and the loop advances.
                if (end > start && TextLayout.measureRange(block.text, start, end + 1 - start, true, true, block.font) > block.width) {
                    break;
                }
                // A soft hyphen is checked after the width test and kept at the end of its line.
                if (chars[end] == 173) {
                    cut = end + 1;
                    next = end + 1;
                }
                end++;
            }
            // With no space or hyphen after start, the line is cut where it overflowed, splitting
            // the word.
            if (end == length || chars[end] == 10 || cut <= start) {
                cut = end;
                // When end == length this reads the terminating 0, which is still inside the
                // array.
                next = chars[end] == 10 ? end + 1 : end;
                if (end == length) {
                    // length + 1 ends the outer loop after the last line.
                    next = length + 1;
                }
            }
            ends[3 * lines] = (short) TextLayout.measureRange(block.text, start, cut - start, true, true, block.font);
            ends[3 * lines + 1] = (short) start;
            ends[3 * lines + 2] = (short) cut;
            lines++;
            start = next;
        }
        block.lineEnds = ends;
        block.lineCount = lines;
        refreshClip(block);
    }

    public void draw(RectLayout rect) {
        if (this.lineEnds == null) {
            return;
        }
        int lineHeight = TextLayout.getLineHeight(this.font);
        for (int i = 0; i < this.lineCount; i++) {
            int x = this.posX;
            if (this.alignment == 1) {
                // A line wider than the widget gets a negative offset and starts left of posX.
                x += (this.width - this.lineEnds[3 * i]) >> 1;
            } else if (this.alignment == 2) {
                x += this.width - this.lineEnds[3 * i];
            }
            int start = this.lineEnds[3 * i + 1];
            int len = this.lineEnds[3 * i + 2] - start;
            // Empty lines still take their height, but draw nothing.
            if (len > 0) {
                TextLayout.drawRange(rect, this.text, (short) x, (short) (this.posY + i * lineHeight), start, len, this.font);
            }
        }
    }
}
