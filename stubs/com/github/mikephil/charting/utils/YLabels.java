/** Stand-in for the chart library's y-axis label settings (not the real library). */
package com.github.mikephil.charting.utils;

public class YLabels {

	private int labelCount = 6;

	/** Number of steps on the y axis; labels are drawn at each step. */
	public void setLabelCount(int count) {
		labelCount = Math.max(1, count);
	}

	public int getLabelCount() {
		return labelCount;
	}
}
