package cn.garrotro.quanjia.widget.registeringservice;

import android.view.View;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel 
 * starts with dragging or animated scrolling.
 * <p>The onScrollingFinished() method is called when the wheel 
 * stops dragging or finishes animated scrolling.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 */
	void onScrollingStarted(View wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 */
	void onScrollingFinished(View wheel);
}
