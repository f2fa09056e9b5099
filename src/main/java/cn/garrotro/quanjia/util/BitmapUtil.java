/*
 * Each method passes straight through to the same-named ImageUtils method with the same arguments
 * and adds no work of its own.
 */
package cn.garrotro.quanjia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Thumbnail helpers for picked pictures (the same work as ImageUtils).
 */
public class BitmapUtil {

	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		return ImageUtils.loadImgThumbnail(context, imgName, kind);
	}

	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		return ImageUtils.loadImgThumbnail(filePath, w, h);
	}

	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		// An IOException from ImageUtils reaches the caller unchanged.
		ImageUtils.createImageThumbnail(context, largeImagePath, thumbfilePath, squareSize, quality);
	}
}
