/*
 * Shows a remote image in an ImageView through the shared ImageLoader singleton, with the default
 * logo drawable displayed while loading and after a failure.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.garrotro.quanjia.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LoadBitmapHelper {
	public static void loadBitmap(String imageUrl, ImageView image) {
		// The options are rebuilt on each call: memory and disk caching are on, and decoding uses
		// ARGB_8888, stretched to exactly the target size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_default1)
				.showImageOnFail(R.drawable.logo_default1).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageLoader.getInstance().displayImage(
				imageUrl,
				image,
				options);
	}
}
