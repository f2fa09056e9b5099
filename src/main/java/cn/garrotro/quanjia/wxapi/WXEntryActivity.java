/*
 * Activity WeChat returns to: onCreate creates and registers the API, then passes the launching
 * intent to it with this activity as handler, so onReq or onResp runs. onResp lets the Umeng base
 * class handle the result first. It then shows a toast and finishes on denial, cancel or any other
 * error, while success leaves the activity open. performTask broadcasts the share-task action and
 * finishes.
 */
package cn.garrotro.quanjia.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.TaskDialog;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private TaskDialog td;

    private final int TASK_DONE=1;//任务完成标识
    private AppContext app;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);		        
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        
        // Runs after api is created and registered; the SDK reads the intent and calls back onReq
        // or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }
    
	@Override 
	public void onReq(BaseReq req) { 
		super.onReq(req);
	}
	@Override 
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		Log.d("test","resp.errCode==="+resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MyToast.showToast("发送失败");
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			MyToast.showToast("取消");
			finish();
			break;
		// Success neither shows a toast nor calls finish here, unlike every other code.
		case  BaseResp.ErrCode.ERR_OK:
			break;
		default:
			MyToast.showToast("出现异常");
			finish();
			break; 
		}
	}
    
	/**
	 * 微信是否可用
	 * 
	 * @return 微信已安装且支持API时为true
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		// Both checks must pass: an installed WeChat that does not support the API still returns
		// false.
		return api.isWXAppInstalled()&&
				api.isWXAppSupportAPI();
	}
	private static boolean isOver=false;
	public void performTask(){
        Intent intent=new Intent();
        intent.setAction(Constant.ACTION_SHARETASK);
        sendBroadcast(intent);
	    isOver=false;
	    finish();
    }
}
