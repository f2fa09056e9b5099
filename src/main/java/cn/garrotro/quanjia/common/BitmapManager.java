/*
 * Loads images in the background. load first shows a cached bitmap, or the default, at once and
 * tags the view with a cache key. On a miss it downloads and decodes on a shared pool of three
 * threads, stores the result in a static synchronized map and posts it to the main thread. The tag
 * check on arrival stops a reused view from showing an image meant for an earlier row. Round and
 * square versions of one URL are cached under separate keys.
 */
package cn.garrotro.quanjia.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews on a worker thread, showing a default image meanwhile and
 * keeping what was loaded in memory.
 */
public class BitmapManager {

	/**
	 * Shared by all instances. The code here only adds entries to it.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler main = new Handler(Looper.getMainLooper());
	private final Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	public void loadRoundBitmap(String url, ImageView imageView) {
		load(url, imageView, true);
	}

	private void load(final String url, final ImageView imageView, final boolean round) {
		// For a round load of url u the key is "round:" + u, so a square bitmap of u never
		// satisfies it.
		final String key = (round ? "round:" : "") + url;
		Bitmap cached = cache.get(key);
		// Set before any download starts, so a later load into the same view replaces the tag and
		// the earlier result is dropped when it arrives.
		imageView.setTag(key);
		imageView.setImageBitmap(cached != null ? cached : defaultBmp);
		// A null or empty URL keeps the default image and starts no download.
		if (cached != null || url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					// An undecodable stream keeps the default image and caches nothing, so the
					// next load tries again.
					if (bmp == null) {
						return;
					}
					final Bitmap shown = round ? toRound(bmp) : bmp;
					cache.put(key, shown);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (key.equals(imageView.getTag())) {
								imageView.setImageBitmap(shown);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static Bitmap toRound(Bitmap src) {
		// Crops to the shorter side from the top-left: a 300x200 source gives a 200x200 circle.
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}
}
