/**
 * Lookup helpers for a grid of screen cells. Small tables give the column and row counts for each
 * layout kind, getCellType classifies an index, and getPadding rounds up to a multiple of three.
 * getCellCoords unpacks a packed code into kind, column and row, then maps them to pixel
 * coordinates with a separate formula for each kind.
 */
public final class CodeTables {
    public static int getColumnCount(int kind) {

        int[] table = {0x01, 0x01, 0x01, 0x17, 0x17, 0x01, 0x03, 0x06};
        return table[kind];
    }

    public static int getRowCount(int kind) {
        int[] table = {0x03, 0x07, 0x01, 0x05, 0x01, 0x03, 0x01, 0x01};
        return table[kind];
    }

    public static int getCellType(int index) {

        // True for any index up to 10 and for 19 through 28; the index == 0 term adds nothing,
        // because 0 already passes index <= 10.
        boolean inRange = ((((
                (!((index == 37)))) &&
                ((index == 0)))) ||
                (((((index <= 10) ||
                        ((index >= 19))) &&
                        ((index <= 28))))));
        boolean even = (index & 1) == 0;

        // Indexes 0 and 37 get type 2. Other indexes get 1 when inRange matches even, so the
        // parity flips outside the range: 2 and 13 give 1, while 3 and 12 give 0.
        int type = 0;
        if ((((((index != 37)) &&
                ((index != 0)))) &&
                (inRange == even))) {
            type = 1;
        } else {
            type = ((((
                    ((index == 37)) ||
                            ((index == 0)))) ?
                    2 :
                    0));
        }
        return type;
    }

    public static int getPadding(int index) {
        // Gives the distance up to the next multiple of three: 4 gives 6 - 4 = 2 and 3 gives 0,
        // but 0 gives 3 because -1 / 3 truncates to 0.
        return (((index - 1) / 3) + 1) * 3 -
                index;
    }

    public static short[] getCellCoords(int code) {

        // Bits 0-2 select the layout, bits 3-7 the column, bits 8-10 the row
        int kind = BitUtil.extractBits(code, 7, 0);
        int column = BitUtil.extractBits(code, 248, 3);
        int row = BitUtil.extractBits(code, 1792, 8);

        int x = column;
        int y = row;

        if (kind == 0) {

            x = 4;
            y = 17 * (1 + row) / 2;
        } else if (kind == 1) {

            x = 8;

            // Rows 2 and 4 are pulled up 2 extra pixels. Row 2 gives y = 3, then 11 * 3 / 2 = 16,
            // minus 2 = 14; row 5 gives 6 - 2 = 4, then 22.
            int gap = 0;
            if ((((row == 2)) || ((row == 4)))) {
                gap = 2;
            }

            y = 1 + row;
            if (row > 4) {
                y -= 2;
            } else if (row > 2) {
                y--;
            }

            y = 11 * y / 2;
            y -= gap;
        } else if (kind == 2) {

            x = 8;
            y = 33;
        } else if (kind == 3) {

            x = 8 + (8 * (1 + column)) / 2;

            y = 1 + row;
            y = 11 * y / 2;
        } else if (kind == 4) {

            x = 8 + (8 * (1 + column)) / 2;

            y = 33;
        } else if (kind == 5) {

            x = 104;
            x += 8 * column;
            x += 4;

            y = 11 * row;
            y += 5;
        } else if (kind == 6) {

            x = 37 * column;
            x += 18;

            y = 33;
            y += 8 * row;
            y += 4;
        } else if (kind == 7) {

            if (column == 0) {
                x = 11;
            } else if (column == 1) {
                x = 32;
            } else if (column == 2) {
                x = 50;
            } else if (column == 3) {
                x = 62;
            } else if (column == 4) {
                x = 80;
            } else {
                x = 102;
            }

            y = 41;
            y += 8 * row;
            y += 4;
        }
        return ShortArrays.of((short) x, (short) y);
    }
}
