/** Stand-in for the chart library's large-value formatter (not the real library): 1500 -> "1.5k", 2000000 -> "2m". */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class LargeValueFormatter implements ValueFormatter {

	private final DecimalFormat format = new DecimalFormat("0.#");

	@Override
	public String getFormattedValue(float value) {
		float abs = Math.abs(value);
		if (abs >= 1e9f) {
			return format.format(value / 1e9f) + "b";
		}
		if (abs >= 1e6f) {
			return format.format(value / 1e6f) + "m";
		}
		if (abs >= 1e3f) {
			return format.format(value / 1e3f) + "k";
		}
		return format.format(value);
	}
}
