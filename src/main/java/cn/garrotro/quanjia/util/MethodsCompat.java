package cn.garrotro.quanjia.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Calls that exist only from a given API level.
 */
public class MethodsCompat {

	/** The media store thumbnail (MICRO_KIND/MINI_KIND) of the image with the given _ID. */
	public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		// origId is the _ID of the image row, as found by ImageUtils.loadImgThumbnail.
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}
}
