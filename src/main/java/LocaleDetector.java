/**
 * Works out a language code once and caches it. The Force-Locale app property is parsed first, and
 * the device's microedition.locale system property is tried when that gives nothing usable. The
 * result is snapped to a supported code. parseLocale turns text into a code, with 1 meaning
 * unrecognized and 2 standing for menu and also serving as the fallback. mapLocale matches a code
 * exactly or by its low 12 bits.
 */
public final class LocaleDetector {
    /**
     * mapLocale scans only the first five entries.
     */
    public static short[] localeCodes = {7, 28, 29, 31, 38, 1};
    /**
     * 0 means not yet detected; a finished detection is always 7, 28, 29, 31, 38 or 2, so it is
     * never 0.
     */
    public static short cachedLocale = 0;

    public static short detectLocale() {
        if (cachedLocale != 0) {
            return cachedLocale;
        }
        NullTermString forced = new NullTermString(GameEngine.readAppProperty(StringUtils.toShortArray("Force-Locale")));
        cachedLocale = parseLocale(forced);
        // A forced menu returns 2 at once and skips the device locale.
        if (cachedLocale == 2) {
            return cachedLocale;
        }
        // Only an unrecognized forced value falls back to the device property; a missing or
        // failing property becomes NULL, which parses as 1.
        if (cachedLocale == 1) {
            String locale = "NULL";
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception e) {
            }
            if (locale == null) {
                locale = "NULL";
            }
            cachedLocale = parseLocale(StringUtils.toShortArray(locale));
        }
        // 4125 from ptbr and 8221 from ptpt share their low 12 bits with 29, so both become 29.
        cachedLocale = mapLocale(cachedLocale);
        if (cachedLocale == 1) {
            // A forced value such as auto-ru parses as 1 because of its prefix, so after the
            // device locale also fails it is retried without its first five characters, giving 31.
            NullTermString prefix = NullTermString.substring(0, 5, forced);
            if (NullTermString.contentEquals(StringUtils.toShortArray("auto-"), prefix)) {
                cachedLocale = mapLocale(parseLocale(NullTermString.substring(5, -1, forced)));
            }
        }
        if (cachedLocale == 1) {
            cachedLocale = 2;
        }
        return cachedLocale;
    }

    private static short parseLocale(NullTermString name) {
        NullTermString text = new NullTermString(name);
        // Text shorter than two characters is unrecognized.
        if (StringUtils.shortStrlen(text.chars) < 2) {
            return 1;
        }
        NullTermString.toLowerCase(text);
        // Shifts the text left over the first space, underscore and hyphen, one of each, so pt_BR
        // can compare as ptbr.
        for (byte separator : new byte[]{32, 95, 45}) {
            int index = NullTermString.indexOf((short) separator, 0, text);
            if (index != -1) {
                NullTermString.shiftLeft(index, 1, text);
            }
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("menu"), text)) {
            return 2;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ptbr"), text)) {
            return 4125;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ptpt"), text)) {
            return 8221;
        }
        // After the full-tag checks only the first two letters are kept, so ru_RU matches ru.
        NullTermString.copyTo(NullTermString.substring(0, 2, text), text);
        if (NullTermString.contentEquals(StringUtils.toShortArray("cs"), text)) {
            return 7;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("pl"), text)) {
            return 28;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("pt"), text)) {
            return 29;
        }
        if (NullTermString.contentEquals(StringUtils.toShortArray("ru"), text)) {
            return 31;
        }
        return NullTermString.contentEquals(StringUtils.toShortArray("tr"), text) ? (short) 38 : (short) 1;
    }

    private static short mapLocale(short locale) {
        short match;
        short best = 1;
        int i = 0;
        while (true) {
            // Remembers the last entry whose low 12 bits match while scanning; an exact match
            // returns at once, and no match leaves 1.
            match = best;
            if (i >= 5) {
                break;
            } else if (locale == localeCodes[i]) {
                return localeCodes[i];
            } else {
                if ((locale & 4095) == (localeCodes[i] & 4095)) {
                    match = localeCodes[i];
                }
                best = match;
                i++;
            }
        }
        return match;
    }
}
