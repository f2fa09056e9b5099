/*
 * Static helpers for checking blank text, parsing ints and reading a stream into one string.
 */
package cn.garrotro.quanjia.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * String checks and conversions.
 */
public class StringUtils {

	public static boolean isEmpty(String input) {
		// Only the exact text "null" counts here: " null" trims to non-blank and does not equal
		// "null", so it is not empty.
		return input == null || input.trim().length() == 0 || "null".equals(input);
	}

	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Returns 0 for unparsable text such as "12a" or "3.5", and for a number outside the
			// int range.
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The password check of the profile screen (EditMyProfile.hasSpecialPassword). */
	public static boolean hasSpecialPassword(String str) {
		return Pattern.compile("[^[a-zA-Z0-9@#￥%……&amp*（）——+|{}【】‘；：”“’。，、？]{7,}$ ]").matcher(str).find();
	}

	public static String inputStream2String(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops the line breaks, so "a\nb" comes back as "ab".
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
