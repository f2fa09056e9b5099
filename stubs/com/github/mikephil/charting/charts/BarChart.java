/** Stand-in for the chart library's bar chart (not the real library): draws grouped bars, one per data set in each x slot, in the set colours. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

	private boolean mDrawBarShadow = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	@Override
	protected void drawValues(Canvas canvas) {
		List<BarDataSet> sets = mData.getDataSets();
		float groupWidth = mStep / (1f + mData.getGroupSpace() / 100f);
		float barWidth = groupWidth / sets.size();
		float base = baseValue();
		float baseY = yToPixel(base);
		mPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float left = xToPixel(e.getXIndex()) - groupWidth / 2f + d * barWidth;
				float right = left + barWidth;
				if (mDrawBarShadow) {
					mPaint.setColor(0x20000000);
					canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
				}
				float top = yToPixel(base + (e.getVal() - base) * mPhaseY);
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(left, Math.min(top, baseY), right, Math.max(top, baseY), mPaint);
				if (mDrawYValues) {
					canvas.drawText(formatValue(e.getVal()), (left + right) / 2f, Math.min(top, baseY) - 2f * mDensity, mTextPaint);
				}
			}
		}
	}
}
