/** Stand-in for the chart library's data set base (not the real library): entries, a label and colours. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	private final List<T> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals != null ? yVals : new ArrayList<T>();
		this.label = label;
		colors.add(0xff8cb4e6);
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	/** Colours repeat when there are fewer colours than entries. */
	public int getColor(int index) {
		if (colors == null || colors.isEmpty()) {
			return 0xff8cb4e6;
		}
		return colors.get(index % colors.size());
	}

	public T getEntryForXIndex(int xIndex) {
		for (T e : yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public float getYValueSum() {
		float sum = 0f;
		for (T e : yVals) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : yVals) {
			min = Math.min(min, e.getVal());
		}
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}
