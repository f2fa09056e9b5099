/** Stand-in for the Baidu map SDK's popup click listener (not the real library). */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
