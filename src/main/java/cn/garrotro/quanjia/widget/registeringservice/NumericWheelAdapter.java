/*
 * Builds each label on demand from minValue plus the index, so no list is stored. getMaximumLength
 * gives the character width of the longer end, counting a minus sign.
 */
package cn.garrotro.quanjia.widget.registeringservice;

/**
 * Wheel adapter for the whole numbers minValue..maxValue; item i is minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indices return null, which WheelView3 skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}
}
