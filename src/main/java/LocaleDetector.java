public final class LocaleDetector {
    public static short[] localeCodes = {7, 28, 29, 31, 38, 1};
    public static short cachedLocale = 0;

    /**
     * Result is cached; 1 means unknown and is finally replaced by 2.
     */
    public static short detectLocale() {
        if (cachedLocale != 0) {
            return cachedLocale;
        }
        NullTermString nullTermString = new NullTermString(GameEngine.readAppProperty(StringUtils.toShortArray("Force-Locale")));
        cachedLocale = parseLocale(nullTermString);
        if (cachedLocale == 2) {
            return cachedLocale;
        }
        // Only falls back to the device locale when the forced property gave nothing recognised.
        if (cachedLocale == 1) {
            String str = "NULL";
            try {
                str = System.getProperty("microedition.locale");
            } catch (Exception e) {
            }
            if (str == null) {
                str = "NULL";
            }
            cachedLocale = parseLocale(StringUtils.toShortArray(str));
        }
        cachedLocale = mapLocale(cachedLocale);
        if (cachedLocale == 1) {
            // A value starting with auto- gets a second try with the text after the prefix.
            NullTermString prefix = NullTermString.substring(0, 5, nullTermString);
            if (NullTermString.contentEquals(StringUtils.toShortArray("auto-"), prefix)) {
                cachedLocale = mapLocale(parseLocale(NullTermString.substring(5, -1, nullTermString)));
            }
        }
        if (cachedLocale == 1) {
            cachedLocale = 2;
        }
        return cachedLocale;
    }

    /**
     * Strips separators and matches full names before the two-letter prefix; strings shorter than
     * 2 give 1.
     */
    private static short parseLocale(NullTermString nullTermString) {
        NullTermString nullTermString2 = new NullTermString(nullTermString);
        if (StringUtils.shortStrlen(nullTermString2.chars) < 2) {
            return (short) 1;
        }
        NullTermString.toLowerCase(nullTermString2);
        // Only the first space, underscore and hyphen are removed.
        for (byte b : new byte[]{32, 95, 45}) {
            int indexOf = NullTermString.indexOf((short) b, 0, nullTermString2);
            if (indexOf != -1) {
                NullTermString.shiftLeft(indexOf, 1, nullTermString2);
            }
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("menu"), nullTermString2)) {
            return (short) 2;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ptbr"), nullTermString2)) {
            return (short) 4125;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ptpt"), nullTermString2)) {
            return (short) 8221;
        }
        NullTermString.copyTo(NullTermString.substring(0, 2, nullTermString2), nullTermString2);
        if (NullTermString.contentEquals(StringUtils.toShortArray("cs"), nullTermString2)) {
            return (short) 7;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("pl"), nullTermString2)) {
            return (short) 28;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("pt"), nullTermString2)) {
            return (short) 29;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ru"), nullTermString2)) {
            return (short) 31;
        }
        return NullTermString.contentEquals(StringUtils.toShortArray("tr"), nullTermString2) ? (short) 38 : (short) 1;
    }

    private static short mapLocale(short s) {
        short s2;
        short s3 = 1;
        int i = 0;
        while (true) {
            s2 = s3;
            // Only the first five codes are checked, so the final 1 is never matched; an exact
            // match wins, otherwise a match of the low 12 bits, for example 4125 maps to 29.
            if (i >= 5) {
                break;
            } else if (s == localeCodes[i]) {
                return localeCodes[i];
            } else {
                if ((s & 4095) == (localeCodes[i] & 4095)) {
                    s2 = localeCodes[i];
                }
                s3 = s2;
                i++;
            }
        }
        return s2;
    }
}
