/** Stand-in for the Baidu map SDK's popup layer (not the real library): remembers the shown popup, draws nothing. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private View popupView;
	private GeoPoint popupPoint;
	private int popupOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		popupView = view;
		popupPoint = point;
		popupOffset = yOffset;
	}

	public void hidePop() {
		popupView = null;
		popupPoint = null;
	}

	public boolean isShowing() {
		return popupView != null;
	}

	public View getPopupView() {
		return popupView;
	}

	public GeoPoint getPopupPoint() {
		return popupPoint;
	}

	public int getPopupOffset() {
		return popupOffset;
	}

	public PopupClickListener getListener() {
		return listener;
	}
}
