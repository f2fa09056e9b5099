package cn.garrotro.quanjia.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers: screenshots, saving to the SD card, thumbnails, media store look-ups and
 * downloading a picture.
 */
public class ImageUtils {

	/** The activity's window content below the status bar. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		// The visible frame's top is the status bar height.
		view.getWindowVisibleDisplayFrame(frame);
		int top = frame.top;
		// The bitmap is the decor view minus the status bar; a view not yet laid out has size 0
		// and createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - top, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting up by top makes the status bar fall above the bitmap, where it is clipped.
		canvas.translate(0, -top);
		view.draw(canvas);
		return bitmap;
	}

	/** Writes the bitmap as a JPEG of the given quality, creating the folder if needed. */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked; a folder that cannot be made shows up as the
		// FileOutputStream failing.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		// quality runs from 0 to 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		bos.flush();
		bos.close();
	}

	/** Asks the media scanner to add the saved file to the gallery; returns its file:// Uri. */
	public static Uri scanPhotos(String filePath, Context context) {
		Uri uri = Uri.fromFile(new File(filePath));
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		return uri;
	}

	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return FileUtils.getAbsolutePathFromNoStandardUri(uri);
	}

	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		return FileUtils.getAbsoluteImagePath(context, uri);
	}

	public static String getPath(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}

	/** The media store content:// Uri of the image file at the path; null when it is not there. */
	public static Uri queryUriforImage(Activity context, String path) {
		Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Matches the stored path exactly, so the path must be written as the media store holds
		// it.
		Cursor cursor = context.getContentResolver().query(base, new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		Uri uri = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				uri = ContentUris.withAppendedId(base, cursor.getLong(0));
			}
			cursor.close();
		}
		return uri;
	}

	/** The media store thumbnail of the image with this file name; null when none is found. */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { imgName }, null);
		Bitmap bitmap = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 1 asks for the thumbnail at full size.
				options.inSampleSize = 1;
				bitmap = MethodsCompat.getThumbnail(context.getContentResolver(), cursor.getLong(0), kind, options);
			}
			cursor.close();
		}
		return bitmap;
	}

	/** The image file decoded and cropped to a w x h thumbnail; null when it cannot be decoded. */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// The decode keeps the shorter side at least max(w, h), so the center crop to w x h is
		// taken from a large enough image.
		Bitmap bitmap = decodeSampled(filePath, Math.max(w, h));
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * Writes a copy of the large image whose longer side is at most squareSize as a JPEG of the
	 * given quality.
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		Bitmap bitmap = decodeSampled(largeImagePath, squareSize);
		if (bitmap == null) {
			return;
		}
		// Example: a 4000x3000 file with squareSize 800 decodes at sample 2 to 2000x1500; ratio
		// 0.4 gives 800x600.
		float ratio = squareSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Images already within squareSize are written unscaled, never enlarged.
		if (ratio < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
					Math.round(bitmap.getHeight() * ratio), true);
		}
		saveImageToSD(thumbfilePath, bitmap, quality);
	}

	/** Downloads and decodes a picture; null on failure. Blocking. */
	public static Bitmap getImageBitmap(String url) throws IOException {
		// Every IOException is caught, so this returns null instead of throwing it.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// An HTTP error status throws here and ends in null.
			InputStream in = conn.getInputStream();
			// Content that is not an image decodes to null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes the file with the largest power-of-two sample size that keeps the shorter side >= minSide. */
	private static Bitmap decodeSampled(String filePath, int minSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only pass reads just the size; an unreadable file gives -1, which leaves the
		// sample at 1 and the decode below returns null.
		BitmapFactory.decodeFile(filePath, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles while the halved side stays at least minSide, e.g. side 3000 with minSide 800
		// gives sample 2, because 750 < 800.
		while (side / (sample * 2) >= minSide) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
