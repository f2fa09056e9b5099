package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import java.security.MessageDigest;
import java.util.List;

/**
 * MD5 digests as lower-case hex, of one string or of a list of strings joined in order
 * (the request signature).
 */
public class MD5Util {

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 makes each byte print as two hex digits, so the 16 digest
				// bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getMD5String(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// Parts are joined with no separator, so ["ab","c"] and ["a","bc"] sign the same.
		for (String s : list) {
			sb.append(s);
		}
		return getMD5String(sb.toString());
	}
}
