/**
 * Returns the category bits of a character, such as number, letter or punctuation mark.
 */
public final class CharCategory
{
    /**
     * Maps one 16-bit character to a bit set. It tests a few single values first, then compares
     * against ascending upper bounds. The first bound not below the code wins, and each range
     * starts just past the previous bound.
     */
    public static int getCharCategory(short ch)
    {
        // Masking to 0..0xFFFF lets characters above 0x7FFF, which are negative as a short, fall
        // into the high ranges; e.g. (short) 0xFF10 gives code 0xFF10 and so 0x486.
        int code = ch & 0xFFFF;

        // The single-value tests run before the ranges and override them: 0x20 returns 0xE
        // although the bound 0x2F would give 0x884, and 0x1F returns 0x20. A code of 0x35 stops at
        // the bound 0x39 with 0x484, and anything above 0xFFEE gives 0x884.
        return ch == 0 ? 0xE
                : (ch == 0x20 || ch == 0x1D || ch == 0xAD || ch == 0x9) ? 0xE
                : (ch == 0xD || ch == 0xA || ch == 0xD) ? 0x1E
                : ch == 0x1F ? 0x20
                : ch == 0xD ? 0x1E
                : code <= 0x2F ? 0x884
                : code <= 0x39 ? 0x484
                : code <= 0x40 ? 0x884
                : code <= 0x5A ? 0x284
                : code <= 0x60 ? 0x884
                : code <= 0x7A ? 0x284
                : code <= 0xBF ? 0x884
                : code <= 0xFF ? 0x284
                : code <= 0x3CE ? 0x284
                : code <= 0x4F9 ? 0x284
                : code <= 0xE2E ? 6
                : code <= 0xE2F ? 6
                : code <= 0xE30 ? 6
                : code <= 0xE31 ? 4
                : code <= 0xE33 ? 6
                : code <= 0xE37 ? 4
                : code <= 0xE39 ? 4
                : code <= 0xE3A ? 4
                : code <= 0xE3C ? 0xE
                : code <= 0xE3F ? 6
                : code <= 0xE44 ? 6
                : code <= 0xE45 ? 6
                : code <= 0xE46 ? 6
                : code <= 0xE47 ? 4
                : code <= 0xE4B ? 4
                : code <= 0xE4E ? 4
                : code <= 0xE4F ? 6
                : code <= 0xE59 ? 0x406
                : code <= 0xE5B ? 6
                : code <= 0x1EF3 ? 0x284
                : code <= 0x1FFF ? 0x284
                : code <= 0x2015 ? 0x884
                : code <= 0x27BE ? 0x884
                : code <= 0x3000 ? 0x104
                : code <= 0x3002 ? 0x144
                : code <= 0x3040 ? 0x104
                : code <= 0x3094 ? 0x146
                : code <= 0x309C ? 0x144
                : code <= 0x30FC ? 0x146
                : code <= 0xFA2D ? 0x146
                : code <= 0xFF01 ? 0x886
                : code <= 0xFF02 ? 0x884
                : code <= 0xFF06 ? 0x886
                : code <= 0xFF07 ? 0x884
                : code <= 0xFF08 ? 0x886
                : code <= 0xFF09 ? 0x884
                : code <= 0xFF0B ? 0x886
                : code <= 0xFF0C ? 0x884
                : code <= 0xFF0D ? 0x886
                : code <= 0xFF0E ? 0x884
                : code <= 0xFF0F ? 0x886
                : code <= 0xFF19 ? 0x486
                : code <= 0xFF20 ? 0x884
                : code <= 0xFF3A ? 0x286
                : code <= 0xFF3C ? 0x886
                : code <= 0xFF3D ? 0x884
                : code <= 0xFF40 ? 0x886
                : code <= 0xFF5A ? 0x286
                : code <= 0xFF5E ? 0x886
                : code <= 0xFF6A ? 0x144
                : code <= 0xFF9D ? 0x104
                : code <= 0xFF9F ? 0x144
                : code <= 0xFFE5 ? 0x886
                : code <= 0xFFEE ? 0x884
                : 0x884;
    }

}
