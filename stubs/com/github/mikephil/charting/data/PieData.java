/** Stand-in for the chart library's pie data (not the real library): x labels plus one data set. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, single(dataSet));
	}

	private static List<PieDataSet> single(PieDataSet dataSet) {
		List<PieDataSet> list = new ArrayList<PieDataSet>();
		if (dataSet != null) {
			list.add(dataSet);
		}
		return list;
	}

	public PieDataSet getDataSet() {
		return getDataSetCount() > 0 ? getDataSetByIndex(0) : null;
	}
}
