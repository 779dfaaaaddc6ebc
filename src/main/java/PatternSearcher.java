/**
 * Counts matches of a pattern in a text, both copied at construction, with overlapping left false
 * by the public constructor. countMatches scans from start plus one and adds a hit where a match
 * begins, so back-to-back matches count once unless overlapping is set; it adds one more on
 * reaching the terminator outside a match. matchAt does the raw compare.
 */
public final class PatternSearcher {
	public int start;
	public NullTermString text;
	public boolean overlapping;
	public NullTermString pattern;

	/**
	 * Compares len chars at offset without bounds checks; the caller must keep offset plus len
	 * within the string. An empty pattern matches nowhere.
	 */
	public static boolean matchAt(short[] string, int offset, int len, PatternSearcher query) {
		short[] pat = query.pattern.chars;

		int i;
		for (i = 0; i < len; ++i) {
			if (string[i + offset] != pat[i]) {
				return false;
			}
		}
		return len > 0;
	}

	private PatternSearcher(NullTermString text, NullTermString pattern, boolean overlapping) {
		this.text = new NullTermString(text);
		this.pattern = new NullTermString(pattern );
		this.overlapping = overlapping;
	}

	public PatternSearcher(NullTermString text, NullTermString pattern) {
		this(text, pattern, false);
	}

	public static int countMatches(PatternSearcher query) {
		int hits = 0;
		int length = StringUtils.shortStrlen(query.text.chars);
		int patternLen = StringUtils.shortStrlen(query.pattern.chars);
		NullTermString string = query.text;

		boolean inMatch = false;

		// For the text a,b with a comma as pattern and start 0: the comma at index 1 gives hit 1,
		// b clears inMatch, and the terminator at index 3 gives hit 2.
		for (int i = 1; i < length + 1; ++i) {
			if (string.chars[query.start + i] == 0 && !inMatch) {
				++hits;
				break;
			}

			if (matchAt(string.chars, query.start + i, patternLen, query)) {
				if (!inMatch || query.overlapping) {
					++hits;
				}

				inMatch = true;
				i += patternLen - 1;
			} else {
				inMatch = false;
			}
		}

		return hits;
	}
}
