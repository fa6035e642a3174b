package it.eltavan.utility;

/**
 * Piccole utilita' sulle stringhe.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Vero se la stringa non e' null e non e' vuota; gli spazi non vengono tolti e "null" conta come testo.
	 */
	public static boolean isStringNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * Numero di occorrenze del carattere nella stringa (0 se la stringa e' null).
	 */
	public static int countOccurrences(String s, char c) {
		if (s == null)
			return 0;
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Compares UTF-16 chars, so a character outside the BMP, stored as two chars, can
			// never be counted.
			if (s.charAt(i) == c)
				n++;
		}
		return n;
	}
}
