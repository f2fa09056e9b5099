/** Stand-in for the chart library's line chart (not the real library): draws each data set as a line with circles at the points. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

	private final Path mPath = new Path();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawValues(Canvas canvas) {
		float base = baseValue();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (LineDataSet set : mData.getDataSets()) {
			List<Entry> entries = set.getYVals();
			if (entries.isEmpty()) {
				continue;
			}
			mPath.reset();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = xToPixel(e.getXIndex());
				float y = yToPixel(base + (e.getVal() - base) * mPhaseY);
				if (i == 0) {
					mPath.moveTo(x, y);
				} else {
					mPath.lineTo(x, y);
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			mPaint.setColor(set.getColor(0));
			canvas.drawPath(mPath, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getCircleColor());
			for (Entry e : entries) {
				float x = xToPixel(e.getXIndex());
				float y = yToPixel(base + (e.getVal() - base) * mPhaseY);
				canvas.drawCircle(x, y, set.getCircleSize() * mDensity, mPaint);
				if (mDrawYValues) {
					canvas.drawText(formatValue(e.getVal()), x, y - (set.getCircleSize() + 3f) * mDensity, mTextPaint);
				}
			}
		}
	}
}
