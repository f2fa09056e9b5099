/** Stand-in for the chart library's x-axis label settings (not the real library). */
package com.github.mikephil.charting.utils;

public class XLabels {

	/**
	 * Only BOTTOM here; the library also has TOP and others.
	 */
	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position = XLabelPosition.BOTTOM;
	private int spaceBetweenLabels = 0;
	private boolean avoidFirstLastClipping;
	private boolean centerXLabelText;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public XLabelPosition getPosition() {
		return position;
	}

	/** Number of labels skipped between two drawn labels. */
	public void setSpaceBetweenLabels(int space) {
		spaceBetweenLabels = Math.max(0, space);
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}

	public void setCenterXLabelText(boolean enabled) {
		centerXLabelText = enabled;
	}

	public boolean isCenterXLabelTextEnabled() {
		return centerXLabelText;
	}
}
