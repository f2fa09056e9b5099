package cn.garrotro.quanjia.util;

import java.util.Calendar;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formatting with the pattern tokens YY04 (year), MM, DD, HH, MI, SS, and lenient parsing.
 */
public class AjaxXml {

	/**
	 * Groups: year, month, day, then optional hour:minute with optional seconds. Any non-digit
	 * separates the date parts, e.g. "2004/1/1".
	 */
	private static final Pattern DATE = Pattern.compile(
			"(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

	/**
	 * Formats date ("now", "2004-1-1" or "2004-1-1 8:05:00") with pattern; a date that cannot be
	 * read is returned as it is.
	 */
	public static String Get_Date(String date, String pattern) {
		Calendar c = Calendar.getInstance();
		if (!"now".equals(date)) {
			Matcher m = DATE.matcher(date == null ? "" : date);
			// find rather than matches, so text around the date is ignored.
			if (!m.find()) {
				return date;
			}
			// Calendar months start at 0. Missing time parts become 0, and out-of-range values
			// roll over, e.g. month 13 becomes January of the next year.
			c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
					getInt(m.group(4), 0), getInt(m.group(5), 0), getInt(m.group(6), 0));
		}
		// Tokens are replaced literally wherever they occur, e.g. "YY04-MM-DD" with "2004-1-1"
		// gives "2004-01-01".
		return pattern.replace("YY04", StringUtil.addzero(c.get(Calendar.YEAR), 4))
				.replace("MM", StringUtil.addzero(c.get(Calendar.MONTH) + 1, 2))
				.replace("DD", StringUtil.addzero(c.get(Calendar.DAY_OF_MONTH), 2))
				.replace("HH", StringUtil.addzero(c.get(Calendar.HOUR_OF_DAY), 2))
				.replace("MI", StringUtil.addzero(c.get(Calendar.MINUTE), 2))
				.replace("SS", StringUtil.addzero(c.get(Calendar.SECOND), 2));
	}

	/**
	 * Null, blank or non-numeric text gives def.
	 */
	public static int getInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The object's text, or "" for null. */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** A random number of the given count of digits. */
	public static String Getrandom(int digits) {
		// A new Random is made on each call.
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}
}
