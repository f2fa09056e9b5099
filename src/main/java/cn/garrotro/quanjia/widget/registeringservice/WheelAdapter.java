package cn.garrotro.quanjia.widget.registeringservice;

/**
 * Wheel adapter interface.
 * <p>The adapter provides items for wheel widget.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count >= 0
	 */
	int getItemsCount();
	
	/**
	 * Gets the maximum item length used by the wheel widget.
	 */
	int getMaximumLength();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index >= 0 and < getItemsCount()
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
}
