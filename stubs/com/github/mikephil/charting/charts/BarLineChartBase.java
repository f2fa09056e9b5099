/**
 * Stand-in for the chart library's base of bar and line charts (not the real library): draws the
 * grid, borders and axis labels, maps values to pixels, scrolls horizontally when zoomed in and
 * reports taps to the selection listener. Subclasses draw the bars or lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

	public enum BorderPosition {
		LEFT, BOTTOM
	}

	protected boolean mStartAtZero = true;
	protected boolean mDrawBorder = true;
	protected BorderPosition[] mBorderPositions = {BorderPosition.BOTTOM, BorderPosition.LEFT};
	protected boolean mDrawXLabels = true;
	protected boolean mDragEnabled = true;
	protected boolean mPinchZoom;
	protected boolean mDoubleTapToZoom = true;
	protected boolean mDrawGridBackground = true;
	protected boolean mDrawVerticalGrid = true;
	protected boolean mDrawHorizontalGrid = true;
	protected final XLabels mXLabels = new XLabels();
	protected final YLabels mYLabels = new YLabels();

	/** Horizontal zoom: how many times the x range is wider than the view; at least 1. */
	protected float mZoomX = 1f;
	protected float mZoomY = 1f;
	/** First visible x slot when zoomed in. */
	protected float mViewportStart;
	/** X index of the highlighted value, or -1. */
	protected int mHighlightIndex = -1;

	/** Layout of the last draw. */
	protected final RectF mContent = new RectF();
	protected float mYMin;
	protected float mYMax;
	protected float mStep;

	private float mLastTouchX;
	private boolean mDragging;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStartAtZero(boolean enabled) {
		mStartAtZero = enabled;
	}

	public void setDrawBorder(boolean enabled) {
		mDrawBorder = enabled;
	}

	public void setBorderPositions(BorderPosition[] positions) {
		mBorderPositions = positions != null ? positions : new BorderPosition[0];
	}

	public void setDrawXLabels(boolean enabled) {
		mDrawXLabels = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/**
	 * Only stored in this stub: onTouchEvent has no two-finger handling at all, while the chart
	 * library pinch-zooms either way and, with this flag on, scales both axes together.
	 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/**
	 * Only stored in this stub: nothing handles a double tap, whereas the chart library zooms in
	 * on a double tap when this is enabled.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		mDrawVerticalGrid = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		mDrawHorizontalGrid = enabled;
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public YLabels getYLabels() {
		return mYLabels;
	}

	/** Multiplies the current zoom; the result never goes below 1 (whole data visible). */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		// Unlike the chart library, which zooms around the pixel point (x, y), this stub ignores x
		// and y and moves the viewport back to the first x slot.
		mZoomX = Math.max(1f, mZoomX * scaleX);
		// The vertical zoom is kept, but no drawing or touch step reads it, so the y axis never
		// zooms here, unlike in the chart library.
		mZoomY = Math.max(1f, mZoomY * scaleY);
		mViewportStart = 0f;
		invalidate();
	}

	public float getZoomX() {
		return mZoomX;
	}

	public int getHighlightIndex() {
		return mHighlightIndex;
	}

	protected int xCount() {
		return Math.max(1, mData.getXIndexCount());
	}

	protected float visibleCount() {
		return xCount() / mZoomX;
	}

	/** Pixel x of the centre of an x slot. */
	protected float xToPixel(float xIndex) {
		return mContent.left + (xIndex + 0.5f - mViewportStart) * mStep;
	}

	/** Pixel y of a value. */
	protected float yToPixel(float value) {
		return mContent.bottom - (value - mYMin) / (mYMax - mYMin) * mContent.height();
	}

	/** Value from which bars grow and towards which the animation starts. */
	protected float baseValue() {
		return mYMin <= 0f && 0f <= mYMax ? 0f : mYMin;
	}

	@Override
	protected void drawData(Canvas canvas) {
		float min = mData.getYMin();
		float max = mData.getYMax();
		if (mStartAtZero) {
			min = Math.min(0f, min);
			max = Math.max(0f, max);
		}
		float range = max - min;
		if (range <= 0f) {
			range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
		}
		mYMax = max + range * 0.1f;
		mYMin = mStartAtZero ? min : min - range * 0.1f;

		int labelCount = mYLabels.getLabelCount();
		float pad = 6f * mDensity;
		float textHeight = mTextPaint.getTextSize();
		float yLabelWidth = 0f;
		for (int i = 0; i <= labelCount; i++) {
			yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(formatValue(mYMin + i * (mYMax - mYMin) / labelCount)));
		}
		mContent.set(pad + yLabelWidth + pad, pad + textHeight / 2f, getWidth() - pad,
				getHeight() - pad - (mDrawXLabels ? textHeight + pad : 0f));
		if (mContent.width() <= 0f || mContent.height() <= 0f) {
			return;
		}
		mStep = mContent.width() / visibleCount();

		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xfff0f0f0);
			canvas.drawRect(mContent, mPaint);
		}

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.LTGRAY);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= labelCount; i++) {
			float value = mYMin + i * (mYMax - mYMin) / labelCount;
			float y = yToPixel(value);
			if (mDrawHorizontalGrid) {
				canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			}
			canvas.drawText(formatValue(value), mContent.left - pad, y + textHeight / 3f, mTextPaint);
		}

		int first = Math.max(0, (int) Math.floor(mViewportStart));
		int last = Math.min(xCount() - 1, (int) Math.ceil(mViewportStart + visibleCount()));
		if (mDrawVerticalGrid) {
			for (int i = first; i <= last; i++) {
				float x = xToPixel(i);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			}
		}

		canvas.save();
		canvas.clipRect(mContent);
		drawValues(canvas);
		if (mHighlightIndex >= 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xffff7f7f);
			float x = xToPixel(mHighlightIndex);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
		}
		canvas.restore();

		if (mDrawBorder) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2f);
			mPaint.setColor(Color.GRAY);
			for (BorderPosition p : mBorderPositions) {
				if (p == BorderPosition.LEFT) {
					canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
				} else if (p == BorderPosition.BOTTOM) {
					canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
				}
			}
		}

		if (mDrawXLabels) {
			List<String> xVals = mData.getXVals();
			int every = mXLabels.getSpaceBetweenLabels() + 1;
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			float y = mContent.bottom + pad + textHeight;
			for (int i = first; i <= last && i < xVals.size(); i++) {
				String label = xVals.get(i);
				if (i % every != 0 || label == null) {
					continue;
				}
				float x = xToPixel(i);
				if (x < mContent.left || x > mContent.right) {
					continue;
				}
				if (mXLabels.isAvoidFirstLastClippingEnabled()) {
					float half = mTextPaint.measureText(label) / 2f;
					x = Math.max(half, Math.min(getWidth() - half, x));
				}
				canvas.drawText(label, x, y, mTextPaint);
			}
		}
	}

	/** Draws the bars or lines inside mContent. */
	protected abstract void drawValues(Canvas canvas);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null || mStep <= 0f) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchX = event.getX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mLastTouchX;
				if (mDragEnabled && mZoomX > 1f && (mDragging || Math.abs(dx) > 8f * mDensity)) {
					mDragging = true;
					float maxStart = Math.max(0f, xCount() - visibleCount());
					mViewportStart = Math.max(0f, Math.min(maxStart, mViewportStart - dx / mStep));
					mLastTouchX = event.getX();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging && mHighlightEnabled) {
					selectAt(event.getX());
				}
				return true;
			default:
				return true;
		}
	}

	private void selectAt(float x) {
		int index = (int) Math.floor((x - mContent.left) / mStep + mViewportStart);
		List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			Entry e = sets.get(d).getEntryForXIndex(index);
			if (e != null) {
				mHighlightIndex = index;
				invalidate();
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(e, d);
				}
				return;
			}
		}
		mHighlightIndex = -1;
		invalidate();
		if (mSelectionListener != null) {
			mSelectionListener.onNothingSelected();
		}
	}
}
