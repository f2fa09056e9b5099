/** Stand-in for the chart library's bar data (not the real library): x labels plus grouped bar sets. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	private float groupSpace = 80f;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}

	/** Space between bar groups, in percent of the group width. */
	public void setGroupSpace(float percent) {
		groupSpace = Math.max(0f, percent);
	}

	public float getGroupSpace() {
		return groupSpace;
	}
}
