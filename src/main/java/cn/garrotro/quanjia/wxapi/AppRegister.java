/*
 * On every broadcast it receives, creates a WeChat API instance with no app id and registers the
 * app id with WeChat.
 */
package cn.garrotro.quanjia.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		// 将该app注册到微信  
		WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WX_APP_ID");
	}
}
