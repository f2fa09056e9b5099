/** Stand-in for the Baidu map SDK's engine listener (not the real library). */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
