/*
 * Plays a GIF resource as a looping Movie scaled to the view's size, or draws it as a stretched
 * bitmap when Movie cannot decode it. setMovieResource resets the loop start and requests a new
 * layout and a redraw, and onMeasure asks for the content's natural size.
 */
package cn.garrotro.quanjia.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * GIF 播放控件：用 Movie 循环播放 GIF 资源并缩放到控件大小；无法解码为动画时当作静态图片显示。
 */
public class GifView extends View {

	private Movie movie;
	private Bitmap bitmap;
	private long start;
	private Rect dst = new Rect();

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// The resource is opened a second time because Movie has already read the first stream.
		bitmap = movie == null ? BitmapFactory.decodeStream(getResources().openRawResource(resId)) : null;
		start = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() : (bitmap != null ? bitmap.getWidth() : 0);
		int h = movie != null ? movie.height() : (bitmap != null ? bitmap.getHeight() : 0);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			long now = SystemClock.uptimeMillis();
			// start is set on the first drawn frame, so playback counts from the first draw, not
			// from setMovieResource.
			if (start == 0) start = now;
			// A zero duration is treated as 1000 ms so the modulo never divides by zero. For
			// example, 2500 ms elapsed in a 1000 ms movie shows time 500.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			movie.setTime((int) ((now - start) % duration));
			canvas.save();
			canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			// This asks for another frame on the next animation tick, which keeps the loop
			// running.
			postInvalidateOnAnimation();
		} else if (bitmap != null) {
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, null, dst, null);
		}
	}
}
