/**
 * Returns the category bits of a character, such as number, letter or punctuation mark.
 */
public final class CharCategory
{
    public static int getCharCategory(short ch)
    {
        // Masked to unsigned so characters above 0x7FFF compare as positive in the ranges below.
        int tempChar = ch & 0xFFFF;

        // The chain is first-match from the top, so order matters. Null, space, tab, 0x1D and 0xAD
        // give 0xE; CR and LF give 0x1E; 0x1F gives 0x20. Then upper bounds apply in order: e.g.
        // '5' gives 0x484, 'A' and 'a' give 0x284, '!' gives 0x884. Anything above 0xFFEE falls to
        // 0x884.
        return ch == 0 ? 0xE
                : (ch == 0x20 || ch == 0x1D || ch == 0xAD || ch == 0x9) ? 0xE
                : (ch == 0xD || ch == 0xA || ch == 0xD) ? 0x1E
                : ch == 0x1F ? 0x20
                : ch == 0xD ? 0x1E
                : tempChar <= 0x2F ? 0x884
                : tempChar <= 0x39 ? 0x484
                : tempChar <= 0x40 ? 0x884
                : tempChar <= 0x5A ? 0x284
                : tempChar <= 0x60 ? 0x884
                : tempChar <= 0x7A ? 0x284
                : tempChar <= 0xBF ? 0x884
                : tempChar <= 0xFF ? 0x284
                : tempChar <= 0x3CE ? 0x284
                : tempChar <= 0x4F9 ? 0x284
                : tempChar <= 0xE2E ? 6
                : tempChar <= 0xE2F ? 6
                : tempChar <= 0xE30 ? 6
                : tempChar <= 0xE31 ? 4
                : tempChar <= 0xE33 ? 6
                : tempChar <= 0xE37 ? 4
                : tempChar <= 0xE39 ? 4
                : tempChar <= 0xE3A ? 4
                : tempChar <= 0xE3C ? 0xE
                : tempChar <= 0xE3F ? 6
                : tempChar <= 0xE44 ? 6
                : tempChar <= 0xE45 ? 6
                : tempChar <= 0xE46 ? 6
                : tempChar <= 0xE47 ? 4
                : tempChar <= 0xE4B ? 4
                : tempChar <= 0xE4E ? 4
                : tempChar <= 0xE4F ? 6
                : tempChar <= 0xE59 ? 0x406
                : tempChar <= 0xE5B ? 6
                : tempChar <= 0x1EF3 ? 0x284
                : tempChar <= 0x1FFF ? 0x284
                : tempChar <= 0x2015 ? 0x884
                : tempChar <= 0x27BE ? 0x884
                : tempChar <= 0x3000 ? 0x104
                : tempChar <= 0x3002 ? 0x144
                : tempChar <= 0x3040 ? 0x104
                : tempChar <= 0x3094 ? 0x146
                : tempChar <= 0x309C ? 0x144
                : tempChar <= 0x30FC ? 0x146
                : tempChar <= 0xFA2D ? 0x146
                : tempChar <= 0xFF01 ? 0x886
                : tempChar <= 0xFF02 ? 0x884
                : tempChar <= 0xFF06 ? 0x886
                : tempChar <= 0xFF07 ? 0x884
                : tempChar <= 0xFF08 ? 0x886
                : tempChar <= 0xFF09 ? 0x884
                : tempChar <= 0xFF0B ? 0x886
                : tempChar <= 0xFF0C ? 0x884
                : tempChar <= 0xFF0D ? 0x886
                : tempChar <= 0xFF0E ? 0x884
                : tempChar <= 0xFF0F ? 0x886
                : tempChar <= 0xFF19 ? 0x486
                : tempChar <= 0xFF20 ? 0x884
                : tempChar <= 0xFF3A ? 0x286
                : tempChar <= 0xFF3C ? 0x886
                : tempChar <= 0xFF3D ? 0x884
                : tempChar <= 0xFF40 ? 0x886
                : tempChar <= 0xFF5A ? 0x286
                : tempChar <= 0xFF5E ? 0x886
                : tempChar <= 0xFF6A ? 0x144
                : tempChar <= 0xFF9D ? 0x104
                : tempChar <= 0xFF9F ? 0x144
                : tempChar <= 0xFFE5 ? 0x886
                : tempChar <= 0xFFEE ? 0x884
                : 0x884;
    }

}
