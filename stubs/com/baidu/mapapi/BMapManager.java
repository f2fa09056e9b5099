/** Stand-in for the Baidu map SDK's engine manager (not the real library): there is no map engine; init just keeps the listener. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public MKGeneralListener getListener() {
		return listener;
	}
}
