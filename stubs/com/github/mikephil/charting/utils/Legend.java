/** Stand-in for the chart library's legend settings (not the real library); the stand-in charts draw no legend. */
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition {
		NONE
	}

	private LegendPosition position = LegendPosition.NONE;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public LegendPosition getPosition() {
		return position;
	}
}
