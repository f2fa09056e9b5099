/** Stand-in for the chart library's pie chart (not the real library): draws one slice per entry in the data set's colours, with an optional hole. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

	private boolean mDrawXValues = true;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	private int mHoleColor = Color.WHITE;
	private float mHoleRadius = 50f;
	private float mTransparentCircleRadius = 55f;
	private float mRotationAngle = 270f;
	private boolean mUsePercentValues;

	private final RectF mCircle = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawXValues(boolean enabled) {
		mDrawXValues = enabled;
	}

	/**
	 * Only stored: nothing in this class reads it and it draws no centre text, unlike the
	 * library's PieChart, which draws its centre text inside the hole when this is on.
	 */
	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	/** Hole radius in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	/** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	/** Angle in degrees where the first slice starts (0 = three o'clock, 270 = twelve o'clock). */
	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public float getRotationAngle() {
		return mRotationAngle;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSet();
		float sum = set.getYValueSum();
		if (sum <= 0f) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - 4f * mDensity;
		if (radius <= 0f) {
			return;
		}
		mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);

		List<Entry> entries = set.getYVals();
		float angle = mRotationAngle;
		float space = set.getSliceSpace();
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size(); i++) {
			float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * mPhaseY;
			float gap = sweep > 2f * space ? space : 0f;
			mPaint.setColor(set.getColor(i));
			canvas.drawArc(mCircle, angle + gap / 2f, sweep - gap, true, mPaint);
			angle += sweep;
		}

		if (mDrawHole) {
			mPaint.setColor(mHoleColor);
			int alpha = mPaint.getAlpha();
			mPaint.setAlpha(alpha / 2);
			canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
			mPaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
		}

		if (mDrawYValues || mDrawXValues) {
			float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
			float labelRadius = (radius + inner) / 2f;
			List<String> xVals = mData.getXVals();
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			angle = mRotationAngle;
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float sweep = Math.abs(e.getVal()) / sum * 360f * mPhaseY;
				double mid = Math.toRadians(angle + sweep / 2f);
				float x = cx + (float) (labelRadius * Math.cos(mid));
				float y = cy + (float) (labelRadius * Math.sin(mid));
				StringBuilder text = new StringBuilder();
				if (mDrawYValues) {
					text.append(mUsePercentValues ? formatValue(Math.abs(e.getVal()) / sum * 100f) + " %"
							: formatValue(e.getVal()));
				}
				int xi = e.getXIndex();
				if (mDrawXValues && xi >= 0 && xi < xVals.size() && xVals.get(xi) != null) {
					if (text.length() > 0) {
						text.append(' ');
					}
					text.append(xVals.get(xi));
				}
				if (text.length() > 0) {
					canvas.drawText(text.toString(), x, y, mTextPaint);
				}
				angle += sweep;
			}
		}
	}
}
