/** Stand-in for the chart library's value formatter interface (not the real library). */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
