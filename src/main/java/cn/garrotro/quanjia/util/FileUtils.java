package cn.garrotro.quanjia.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File helpers: storage check, file name and extension of a path, and the local file path behind
 * a picked content:// or file:// Uri.
 */
public class FileUtils {

	/** Whether external storage is mounted (photos can be saved). */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The last path segment, e.g. "a.jpg" of "/sdcard/DCIM/a.jpg". */
	public static String getFileName(String filePath) {
		// A path without "/" is returned whole.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/** The extension without the dot, "" when there is none. */
	public static String getFileFormat(String fileName) {
		if (StringUtil.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		// Only the last dot counts, e.g. "a.tar.gz" gives "gz".
		return point < 0 ? "" : fileName.substring(point + 1);
	}

	/** The path of a file:// Uri; null for other Uris. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
	}

	/** The path the media store holds for a content:// image Uri; null when it has none. */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		return getDataColumn(context, uri, null, null);
	}

	/** The path behind any Uri, including the document Uris of the system picker (API 19+). */
	public static String getPath(Context context, Uri uri) {
		// DocumentsContract exists only from API 19; older Uris go on to the scheme checks below.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form "type:id", e.g. "image:42" gives split[1] = "42".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is resolved; other volumes give null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// "raw:" is followed by the file path itself.
					return docId.substring(4);
				}
				try {
					// Download ids must be numeric; any other id gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Any type other than video or audio is looked up in the images table.
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		// A plain content Uri is queried directly for its _data column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** The "_data" column of the first row the query finds; null when the provider gives none. */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// A missing column throws, and the catch below turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			// not a media Uri: the caller tries the next way
		} finally {
			// The cursor is closed on every path, including a return from the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
