/*
 * Hosts a pull-to-refresh WebView page and exposes an "AndroidForJs" bridge, named
 * JavaScriptInterface, that lets the page show toasts, save images, open the login screen and
 * start a share. A share runs in several steps. share() stores the page's title, URL and
 * description and opens a dialog. A button in the dialog calls dianjiData, which takes a
 * screenshot on a worker thread and posts it to djHandler. djHandler saves the screenshot as a
 * JPEG and either opens PostMoment or sends a WeChat webpage message built from the stored share
 * fields. Back presses walk the WebView history before leaving the activity.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.GetOrderInfoHelper;
import cn.garrotro.quanjia.http.volley.RequestQueue;
import cn.garrotro.quanjia.http.volley.Response;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.http.volley.toolbox.ImageRequest;
import cn.garrotro.quanjia.http.volley.toolbox.Volley;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.slimming.PostMoment;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.security.auth.callback.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiaoService extends BaseFragmentActivity implements HeaderView.HeaderViewListener{

	public IWXAPI api;
	private GetOrderInfoHelper getOrderInfoHelper;
	private AlertDialog shareDialog;
	private AppContext app;
	private WebView webView;
	private PullToRefreshWebView refresh_parent;
	private RelativeLayout no_net;
	private Button reload;
	private HeaderView header;
	
	/**
	 * Latest screenshot; djHandler replaces it with a downscaled copy before building a WeChat
	 * thumbnail.
	 */
	private Bitmap defaultBmp;
	/**
	 * Page loaded at start-up and the URL whose cookies are synced on create and on each pull-down
	 * refresh.
	 */
	private String url=URLs.H5_HOST+"miaofuwu/serviceBuy.html";
	/**
	 * Only the entry at index nowpage (1, so the second) is read, to build the fallback share
	 * URL's day parameter.
	 */
	private String [] tongjitime={"2014-06-01","2014-06-02"};
	/**
	 * Set by share() from the page's arguments and read later by djHandler; an empty value falls
	 * back to a fixed URL, title or description.
	 */
	private String shareUrl, shareTitle, shareDescription;
	private int nowpage=1;
	private String info;
	private User user;
	
	private static final String IMAGE_FILE_NAME = "faceImagelogo";
	/**
	 * Upper bound in pixels for either side of the share thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Built as an activity field, so it is bound to the main looper and handleMessage runs on the
	 * UI thread, where it may start activities and touch the window. msg.what is 0 or -1
	 * (offline), msg.obj is the screenshot and msg.arg1 is the share target tag.
	 */
	public Handler djHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The offline case only shows a toast; since -1 fails the check below, nothing is
			// saved or shared.
			if (msg.what == -1) {
				MyToast.showToast("请先连接网络");
			}
			if (msg.what >= 0) {
				defaultBmp = (Bitmap) msg.obj;
				// 保存截图
				String savePath = Environment.getExternalStorageDirectory()
						+ "/garrotro/Screen/";
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				// Name is the fixed prefix plus a timestamp from AjaxXml.Get_Date plus
				// AjaxXml.Getrandom(3), so repeated shares within one second still get distinct
				// files.
				String strPath = savePath + IMAGE_FILE_NAME
						+ AjaxXml.Get_Date("now", "_YY04_MM_DD_HH_MI_SS")
						+ AjaxXml.Getrandom(3) + ".jpg";
				// A failed save only prints the trace; sharing continues with the in-memory
				// bitmap.
				try {
					ImageUtils.saveImageToSD(strPath, defaultBmp, 80);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Tag 0 registers the saved JPEG with the media store and hands its Uri to
				// PostMoment; if scanning yields null, PostMoment starts with no data.
				if (msg.arg1 == 0) {
					// 跳入全嘉Moment发布页面
					Uri uriNewPhoto = ImageUtils.scanPhotos(strPath,
							MiaoService.this);
					Intent intent = new Intent(MiaoService.this,
							PostMoment.class);
					intent.putExtra("isShare", false);
					if (uriNewPhoto != null)
						intent.setData(uriNewPhoto);
					startActivity(intent);
				}
				if (msg.arg1 == 1) {
					// Returning here skips the rest of the handler when WeChat is missing or too
					// old for the API.
					if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
						MyToast.showToast("未安装微信或者微信不可用");
						return;
					}
					// 分享到微信朋友圈
					if (defaultBmp.getHeight() > THUMB_SIZE) {
						// Keeps the aspect ratio in two passes, first height, then width. A
						// 1080x1920 shot becomes 84x150 (150/1920*1080 = 84.375, truncated) and
						// passes the width check. A 1920x1080 shot becomes 266x150, then 150x84
						// (150/266*150 = 84.58).
						defaultBmp = Bitmap.createScaledBitmap(
								defaultBmp,
								(int) (((double) THUMB_SIZE / (double) defaultBmp
										.getHeight()) * defaultBmp
										.getWidth()), THUMB_SIZE, true);
					}
					if (defaultBmp.getWidth() > THUMB_SIZE) {
						defaultBmp = Bitmap.createScaledBitmap(
								defaultBmp,
								THUMB_SIZE,
								(int) (((double) THUMB_SIZE / (double) defaultBmp
										.getWidth()) * defaultBmp
										.getHeight()), true);
					}

					// Uses the URL handed over by the page if present, otherwise a fixed share
					// address carrying the logged-in uid and the date from tongjitime[nowpage].
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = !TextUtils.isEmpty(shareUrl) ? shareUrl : "http://share.example/action/ajax/weixin.jsp?action=yundong&userid="
							+ app.getLoginUid()
							+ "&day="
							+ AjaxXml.Get_Date(tongjitime[nowpage],
									"YY04-MM-DD");
					WXMediaMessage wxMsg = new WXMediaMessage(webpage);
					wxMsg.title = !TextUtils.isEmpty(shareTitle) ? shareTitle : "时尚健康生活，从全嘉健康开始！";
					wxMsg.description = !TextUtils.isEmpty(shareDescription) ? shareDescription : "时尚健康生活，从全嘉健康开始！";
					// The true argument lets Util.bmpToByteArray handle the scaled bitmap after
					// encoding; defaultBmp is not drawn again in this branch.
					wxMsg.thumbData = Util.bmpToByteArray(defaultBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Util.buildTransaction("webpage");
					req.message = wxMsg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				}
				// Same steps as tag 1, except the message goes to a single chat or group
				// (WXSceneSession) rather than the timeline.
				if (msg.arg1 == 2) {
					if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
						MyToast.showToast("未安装微信或者微信不可用");
						return;
					}
					// 分享到微信给好友或者群组
					if (defaultBmp.getHeight() > THUMB_SIZE) {
						defaultBmp = Bitmap.createScaledBitmap(
								defaultBmp,
								(int) (((double) THUMB_SIZE / (double) defaultBmp
										.getHeight()) * defaultBmp
										.getWidth()), THUMB_SIZE, true);
					}
					if (defaultBmp.getWidth() > THUMB_SIZE) {
						defaultBmp = Bitmap.createScaledBitmap(
								defaultBmp,
								THUMB_SIZE,
								(int) (((double) THUMB_SIZE / (double) defaultBmp
										.getWidth()) * defaultBmp
										.getHeight()), true);
					}

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = !TextUtils.isEmpty(shareUrl) ? shareUrl : "http://share.example/action/ajax/weixin.jsp?action=yundong&userid="
							+ app.getLoginUid()
							+ "&day="
							+ AjaxXml.Get_Date(tongjitime[nowpage],
									"YY04-MM-DD");
					Log.i("mmm", "----->"+webpage.webpageUrl);
					WXMediaMessage wxMsg = new WXMediaMessage(webpage);
					wxMsg.title = !TextUtils.isEmpty(shareTitle) ? shareTitle : "时尚健康生活，从全嘉健康开始！";
					wxMsg.description = !TextUtils.isEmpty(shareDescription) ? shareDescription : "时尚健康生活，从全嘉健康开始！";
					wxMsg.thumbData = Util.bmpToByteArray(defaultBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Util.buildTransaction("webpage");
					req.message = wxMsg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}

				// 清除截屏缓存
				getWindow().getDecorView().destroyDrawingCache();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miao_moments_activity_layout);
		app=(AppContext) getApplication();
		user = app.getLoginInfo();
		// The WeChat API handle must exist before any share message reaches djHandler, which calls
		// it without a null check.
		api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
		header=(HeaderView) findViewById(R.id.header);
		header.setBackButtonGone();
		refresh_parent=(PullToRefreshWebView) findViewById(R.id.refresh_parent);
		no_net = (RelativeLayout) findViewById(R.id.no_net);
		reload = (Button) findViewById(R.id.reload);
		// Reload only acts when a network is available; otherwise the no-network view stays up
		// with no feedback.
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(app.isNetworkConnected()){
					no_net.setVisibility(View.GONE);
					refresh_parent.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					webView.reload();
				}
			}
		});
		// When offline at start-up, only the no-network panel is shown, but the page load below
		// still runs.
		if(!app.isNetworkConnected()){
			refresh_parent.setVisibility(View.GONE);
			no_net.setVisibility(View.VISIBLE);
		}
		refresh_parent.setHeaderview(header);
		refresh_parent.setNoNetView(no_net);
		refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reloads whatever page the user navigated to, not the start URL. The refresh is
				// marked complete at once rather than when loading ends, and cookies are synced
				// after the load is issued.
				webView.loadUrl(webView.getUrl());
				refresh_parent.onPullDownRefreshComplete();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
				app.synCookies(MiaoService.this, url);
			}
			
		});
		// webView must be taken from the refresh container before the bridge is added and the URL
		// loaded, and before reload or refresh callbacks can fire, since both dereference it.
		webView = refresh_parent.getRefreshableView();
		app.synCookies(this, url);
		webView.addJavascriptInterface(new AndroidForJs(this),
				"JavaScriptInterface");
		webView.loadUrl(url);
	}
	
	@Override
	public void pressBackListener() {
		
	}

	@Override
	public void moreClickListener() {
		
	}
	
	public class AndroidForJs{
		private Context context;

		public AndroidForJs(Context context) {
			this.context = context;
		}
		
		/**
		 * 使角传进来的alert在Android端展现TOAST
		 */
		@JavascriptInterface
		public void showToast(String toast) {
			TLog.e("cjy", toast);
			MyToast.showToast(toast);
		}

		@JavascriptInterface
		public void createOrder(String commodity_sn,String commodity_amount) {
		}
		/**
		 * 返回示例JSON数据
		 */
		@JavascriptInterface
		public String jsontohtml(){
			// Returns a fixed three-element JSON array; the third object also carries a phone
			// field.
			JSONArray jsonArray=new JSONArray();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("name", "aaron");
				jsonObject.put("age", 25);
				jsonObject.put("address", "中国上海");
				jsonArray.put(jsonObject);
				
				jsonObject=new JSONObject();
				jsonObject.put("name", "jacky");
				jsonObject.put("age", 22);
				jsonObject.put("address", "中国北京");
				jsonArray.put(jsonObject);
				
				jsonObject=new JSONObject();
				jsonObject.put("name", "vans");
				jsonObject.put("age", 26);
				jsonObject.put("address", "中国深圳");
				jsonObject.put("phone", "13888888888");
				jsonArray.put(jsonObject);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray.toString();
		}
		
		/**
		 * 本地保存图片
		 * @param title 图片名
		 * @param url 图片路径网络地址
		 */
		@JavascriptInterface
		public void saveImg(final String title,String url){
			// Each call creates its own Volley queue. Volley delivers the bitmap or the error on
			// the main thread.
			RequestQueue mQueue = Volley.newRequestQueue(MiaoService.this);  
			// Max width and height of 0 ask Volley for the image at full decoded size; RGB_565
			// uses two bytes per pixel.
			ImageRequest imageRequest = new ImageRequest(  
			        url,  
			        new Response.Listener<Bitmap>() {  
			            @Override  
			            public void onResponse(Bitmap response) {  
			            	saveBitmapToSdcard(title, response);
			            }  
			        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {  
			            @Override  
			            public void onErrorResponse(VolleyError error) {  
			                MyToast.showToast("下载图片失败");
			            }  
			        });  
			mQueue.add(imageRequest);  
		}
		
		/**
		 * 在保存图片到sdcard时使用
		 */
		public  void saveBitmapToSdcard(String bitName, Bitmap mBitmap) {  
		    // Writes bitName + ".png" at the root of external storage.
		    File baseDir = Environment.getExternalStorageDirectory();
		    File f = new File(baseDir, bitName + ".png");  
		    try {
		        String basePath = baseDir.getCanonicalPath();
		        if (!basePath.endsWith(File.separator)) {
		            basePath = basePath + File.separator;
		        }
		        // The canonical path must stay under the storage root. A title such as "../x"
		        // resolves outside it and is refused with a toast before any file is created.
		        if (!f.getCanonicalPath().startsWith(basePath)) {
		            MyToast.showToast("在保存图片时出错");
		            return;
		        }
		    } catch (IOException e) {
		        MyToast.showToast("在保存图片时出错："+e.toString());
		        return;
		    }
		    try {  
		        // A failure here only toasts; opening the stream below still runs and returns if
		        // that fails too.
		        f.createNewFile();  
		    } catch (IOException e) {  
		    	MyToast.showToast("在保存图片时出错："+e.toString());
		    }  
		    FileOutputStream fOut = null;  
		    try {  
		        fOut = new FileOutputStream(f);  
		    } catch (FileNotFoundException e) {  
		        MyToast.showToast("在保存图片时出错："+e.toString());
		        return;
		    }  
		    // PNG is lossless, so the quality value 100 has no effect.
		    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
		    try {  
		        fOut.flush();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
		    try {  
		        fOut.close();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
		}
		
		/**
		 * 分享
		 */
		@JavascriptInterface
		public void share(final String title,final String url,String icon,final String description,Callback callback){
			// Script calls come on the bridge's thread; the toast and dialog are made on the UI thread.
			runOnUiThread(new Runnable() { public void run() {
			// Without a login the user only gets a toast; the share fields keep their previous
			// values.
			if(!app.isLogin()){
				MyToast.showToast("请登录注册以后再浏览");
			}else{
				// Stored on the activity so djHandler, which runs later after the screenshot, can
				// read them.
				shareUrl = url;
				shareTitle = title;
				shareDescription = description;
				// show() must come before setContentView so the dialog window exists and the
				// ms_share layout replaces its default content; the button lookups depend on that
				// layout.
				shareDialog=new AlertDialog.Builder(MiaoService.this).create();
				shareDialog.show();
				shareDialog.getWindow().setContentView(R.layout.ms_share);
				shareDialog.getWindow().findViewById(R.id.ms_share_delete).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.getWindow().findViewById(R.id.ms_share_weixinfriendquan).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dianjiData(1, djHandler);
						shareDialog.dismiss();
					}
				});
				shareDialog.getWindow().findViewById(R.id.ms_share_weixinfriend).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dianjiData(2, djHandler);
						shareDialog.dismiss();
					}
				});
			}
			}});
		}
		
		/**
		 * 截屏
		 * 
		 * @param tag
		 *            标签 1表示分享到微信朋友圈 2表示分享到微信给好友或者群 0表示发布到全嘉Moment分享
		 * @param handler
		 *            处理截屏结果
		 */
		private void dianjiData(final int tag, final Handler handler) {
			// The screenshot is taken off the UI thread and delivered to the handler, which does
			// all saving and sharing.
			new Thread() {
				public void run() {
					// 在子线程中截屏
					Message msg = Message.obtain();
					msg.what = 0;
					// A screenshot is still taken when offline; djHandler ignores it when what is
					// -1.
					if (!app.isNetworkConnected()) {
						msg.what = -1;
					}
					// 截屏
					Bitmap bitmap = ImageUtils.takeScreenShot(MiaoService.this);
					// arg1 carries the tag so djHandler can pick the target: 0 for PostMoment, 1
					// for the timeline, 2 for a chat.
					msg.obj = bitmap;
					msg.arg1 = tag;
					// 发送消息
					handler.sendMessage(msg);
				};
			}.start();
		}
		
		@JavascriptInterface
		public void browse(String url){
			
		}
		
		@JavascriptInterface
		public void webStyle(){
			
		}
		
		/**
		 * @param name 账号
		 * @param psw 密码
		 */
		@JavascriptInterface
		public void login(String name,String psw){
			// Only the name is logged. Calling back into the page must happen on the WebView's
			// thread, hence post(); this overload calls the page's test().
			Log.d("cjy", "name = "+name);
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:test()");
				}
			});
		}
		
		/**
		 * 登录
		 * @param callback 回调函数的名字
		 */
		@JavascriptInterface
		public void login(String callback){
			
			
			//回调js中的onJsAndroid
			webView.post(new Runnable() {
				public void run() {
					// The page function called is fixed as onJsAndroid(), whatever callback name
					// the page passes.
					webView.loadUrl("javascript:onJsAndroid()");
				}
			});
			
		}
		
		
		/**
		 * 跳转
		 * 
		 * @param moduleId
		 *            模块ID
		 * @param pageId
		 *            页面ID
		 * @param data
		 *            参数(以Json字符串表示)
		 */
		@JavascriptInterface
		public void jump(int moduleId, int pageId, String data) {
			// All three arguments are ignored; every call opens the login activity through
			// navigatorTo.
			navigatorTo("cn.garrotro.quanjia.ui.login.UserLogin", new Intent());
		}

		@JavascriptInterface
		public void notify(String title, String description) {

		}

		@JavascriptInterface
		public void finishTask(int taskId) {

		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when there is none does the activity
		// handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	public void navigatorTo(String activityName, Intent intent) {
		try {
			// Resolves the activity by class name. An unknown name only prints a stack trace and
			// nothing starts.
			Class<?> clazz = Class.forName(activityName);
			if (clazz != null) {
				intent.setClass(this, clazz);
				startActivity(intent);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 解析HTML中支付接口所需参数
	 * @param object
	 * @return
	 */
	private String getPayParameter(JSONObject object){
		// Builds one string of key="value" pairs joined by &. Missing keys become empty strings
		// through optString and 0 through optInt. A missing total_fee becomes NaN through
		// optDouble, while 0.01 gives total_fee="0.01".
		StringBuilder sb=new StringBuilder();
		sb.append("partner=\"");
		sb.append(object.optString("partner"));
		sb.append("\"&out_trade_no=\"");
		sb.append(object.optString("out_trade_no"));
		sb.append("\"&subject=\"");
		sb.append(object.optString("subject"));
		sb.append("\"&body=\"");
		sb.append(object.optString("body"));
		sb.append("\"&total_fee=\"");
		sb.append(object.optDouble("total_fee"));
		sb.append("\"&notify_url=\"");
		sb.append(object.optString("notify_url"));
		sb.append("\"&service=\"");
		sb.append(object.optString("service"));
		sb.append("\"&_input_charset=\"");
		sb.append(object.optString("_input_charset"));
		sb.append("\"&return_url=\"");
		sb.append(object.optString("return_url"));
		sb.append("\"&payment_type=\"");
		// payment_type and seller_id are read as ints, so a value that is not numeric comes out as
		// 0.
		sb.append(object.optInt("payment_type"));
		sb.append("\"&seller_id=\"");
		sb.append(object.optInt("seller_id"));
		sb.append("\"&it_b_pay=\"");
		sb.append(object.optString("it_b_pay"));
		sb.append("\"&sign=\"");
		sb.append(object.optString("sign"));
		sb.append("\"&sign_type=\"");
		sb.append(object.optString("sign_type"));
		sb.append("\"");
		return sb.toString();
	}
}
