package cn.garrotro.quanjia.util;

import java.util.Locale;

/**
 * Kind of a file by its extension: "photo", "audio" or "video"; null for other files.
 */
public class MediaUtils {

	/**
	 * Commas on both sides of every name make contains match whole extensions only, e.g. "mp" is
	 * not found inside "mp3".
	 */
	private static final String PHOTO = ",jpg,jpeg,png,gif,bmp,webp,";
	private static final String AUDIO = ",mp3,amr,aac,wav,m4a,ogg,";
	private static final String VIDEO = ",mp4,3gp,avi,mkv,mov,wmv,";

	public static String getContentType(String fileFormat) {
		// Locale.US keeps lower-casing the same on every device locale; the format is given
		// without the dot.
		String ext = "," + fileFormat.toLowerCase(Locale.US) + ",";
		if (PHOTO.contains(ext)) {
			return "photo";
		} else if (AUDIO.contains(ext)) {
			return "audio";
		} else if (VIDEO.contains(ext)) {
			return "video";
		}
		return null;
	}
}
