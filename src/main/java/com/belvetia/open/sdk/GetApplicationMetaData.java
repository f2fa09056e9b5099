/*
 * Reads the "myMsg" entry from this app's manifest meta-data and passes it to a registered
 * listener. setApplicationMetaDataListener must be called before showMetaData, which calls the
 * listener without checking it.
 */
package com.belvetia.open.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class GetApplicationMetaData {

	private GetApplicationMetaDataListener listener;
	
	public void showMetaData(String string,Context context) throws PackageManager.NameNotFoundException{
		
		int flags = PackageManager.GET_META_DATA;//获取额外信息的旗标
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo;
			
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), flags);
			
			Bundle metaData = applicationInfo.metaData;
			// Bundle.getString yields null when the key is absent or holds no string, and that
			// null is passed on to sendData.
			String msg = metaData.getString("myMsg");
			listener.sendData(msg);
	}
	
	/**
	 * 数据返回接口
	 *
	 */
	public interface GetApplicationMetaDataListener{
		public void sendData(String data);
	}
	
	public void setApplicationMetaDataListener(GetApplicationMetaDataListener listener) {
		this.listener = listener;
	}
}
