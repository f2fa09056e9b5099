/** Stand-in for the chart library's plain bar chart variant (not the real library): draws like BarChart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class BarChartNormal extends BarChart {

	public BarChartNormal(Context context) {
		super(context);
	}

	public BarChartNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
