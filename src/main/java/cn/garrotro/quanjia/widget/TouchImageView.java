package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView: the picture is fitted to the view, pinching zooms it (1x to 3x) and dragging
 * moves a zoomed picture within its edges. onLeftSide / onRightSide tell whether the picture's left
 * / right edge is showing, and pagerCanScroll() is true while it is not zoomed, so an enclosing
 * GalleryViewPager knows when a swipe belongs to the pager.
 */
public class TouchImageView extends ImageView {

	/**
	 * Zoom runs from 1x to 3x, relative to the fitted picture rather than to its intrinsic size.
	 */
	private static final float MAX_SCALE = 3f;

	/**
	 * Both flags are kept by fixTranslation. They stay true while the whole width fits in the
	 * view.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private Matrix matrix;
	private float saveScale = 1f;
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped to 1..3. For example, saveScale 2.5 times a factor of
				// 1.5 is clamped to 3, so the matrix is only scaled by 1.2.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
				float factor = newScale / saveScale;
				saveScale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		// Before layout the width is 0, so this returns early. onSizeChanged does the real fit.
		fitImage();
	}

	public boolean pagerCanScroll() {
		// This is an exact comparison. fitImage and the lower clamp in onScale both store exactly
		// 1f.
		return saveScale == 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Fits the picture into the view, centred, and drops any zoom. */
	private void fitImage() {
		Drawable d = getDrawable();
		// The matrix can still be null here, because the super constructor may set an image from
		// XML before init runs.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// setRectToRect replaces the whole matrix, so any earlier zoom and pan are discarded.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		saveScale = 1f;
		fixTranslation();
	}

	/** Keeps the picture centred where it is smaller than the view and edge-to-edge where larger. */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = fixOffset(rect.left, rect.right, getWidth());
		float dy = fixOffset(rect.top, rect.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		// A 1px tolerance lets an edge that float rounding misses by a fraction still count as
		// showing.
		onLeftSide = rect.left + dx >= -1f;
		onRightSide = rect.right + dx <= getWidth() + 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Returns the shift along one axis. For example, 100..700 in a 1000 view is centred with
	 * (400/2) - 100 = 100. A 50..1550 picture is moved by -50 to close the gap on the left.
	 */
	private static float fixOffset(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// There is no panning at 1x, and none during a pinch, so the two gestures never both
			// move the picture.
			if (saveScale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continue dragging from the finger that stays down.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		}
		// Every event is consumed so that the whole move stream arrives here.
		return true;
	}
}
