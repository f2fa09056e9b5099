/** Stand-in for the chart library's pie data set (not the real library): one slice per entry. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	private float sliceSpace;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		sliceSpace = Math.max(0f, degrees);
	}

	public float getSliceSpace() {
		return sliceSpace;
	}
}
