/**
 * Stand-in for the chart library's chart base view (not the real library): holds the data and the
 * common settings, animates a 0..1 phase, and leaves the drawing of the data to subclasses.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected T mData;
	protected String mDescription = "";
	protected String mNoDataTextDescription = "";
	protected boolean mDrawYValues = true;
	protected boolean mTouchEnabled = true;
	protected boolean mHighlightEnabled = true;
	/**
	 * The legend is kept but never drawn in this stub, while the library draws it with the chart.
	 */
	protected boolean mDrawLegend = true;
	protected String mUnit = "";
	protected boolean mDrawUnitsInChart;
	protected ValueFormatter mValueFormatter;
	protected OnChartValueSelectedListener mSelectionListener;
	protected final Legend mLegend = new Legend();

	/** Animation progress, 0 to 1; drawing scales the data by it. */
	protected float mPhaseX = 1f;
	protected float mPhaseY = 1f;

	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float mDensity;

	private final DecimalFormat mDefaultFormat = new DecimalFormat("0.#");

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(10f * mDensity);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(String description) {
		mDescription = description != null ? description : "";
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text != null ? text : "";
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		mDrawLegend = enabled;
	}

	public void setUnit(String unit) {
		mUnit = unit != null ? unit : "";
	}

	public void setDrawUnitsInChart(boolean enabled) {
		mDrawUnitsInChart = enabled;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Grows the data in from nothing over the given times, in milliseconds. */
	public void animateXY(int durationX, int durationY) {
		ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f);
		ax.setDuration(durationX);
		ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f);
		ay.setDuration(durationY);
		ay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		// Only the y phase changes drawing here, while the library also reveals the data from left
		// to right with the x phase.
		mPhaseX = 0f;
		mPhaseY = 0f;
		ax.start();
		ay.start();
	}

	protected String formatValue(float value) {
		String text = mValueFormatter != null ? mValueFormatter.getFormattedValue(value)
				: mDefaultFormat.format(value);
		return mDrawUnitsInChart ? text + mUnit : text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getYValCount() == 0) {
			if (mNoDataTextDescription.length() > 0) {
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mTextPaint);
			}
			return;
		}
		drawData(canvas);
		if (mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - 4f * mDensity, getHeight() - 4f * mDensity, mTextPaint);
		}
	}

	/** Draws mData, which is non-null and has at least one entry. */
	protected abstract void drawData(Canvas canvas);
}
