package cn.garrotro.quanjia.util;

/**
 * String helpers of the date utilities.
 */
public class StringUtil {

	/** The number left-padded with zeros to at least len digits. */
	public static String addzero(int num, int len) {
		StringBuilder s = new StringBuilder(String.valueOf(num));
		// Only pads, never cuts: addzero(7, 2) is "07" and addzero(2004, 2) is "2004".
		while (s.length() < len) {
			s.insert(0, '0');
		}
		return s.toString();
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** Replaces every occurrence of from in str with to (literally, no patterns). */
	public static String replace(String str, String from, String to) {
		return str == null ? null : str.replace(from, to);
	}
}
