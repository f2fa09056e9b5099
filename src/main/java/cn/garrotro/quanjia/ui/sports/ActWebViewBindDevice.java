/*
 * Runs a device-binding web page inside a WebView and reports the outcome to the screen that
 * started it. onCreate inflates the layout and calls initview. initview sets up the WebView, seeds
 * cookies for the "url" intent extra through synCookies, then loads that page. MyWebViewClient
 * keeps every link inside the view. When a page finishes, it compares the page URL with
 * URLs.successUrl or URLs.failUrl, then sets a result, shows a toast and closes. The Chrome client
 * and onClick share loadProgress and the toolbar buttons, so the forward button acts as a stop
 * button while a page is loading.
 */
package cn.garrotro.quanjia.ui.sports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.UIHelper;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;

@SuppressLint("JavascriptInterface")
public class ActWebViewBindDevice extends BaseActivity implements DomCallbackListener{
	private ImageButton ibRefresh;
	private ImageButton ibBack;
	private ImageButton ibHome;
	private ImageButton ibForward;
	private TextView title;
	private ImageButton btnShare;
	private WebView webview;
	private String strTitle;
	private String action_http = "";
	private String loginurl;
	private String backUrl;
	private ProgressBar progressBar;
	/**
	 * Last progress value (0 to 100) from onProgressChanged; onClick reads it to decide whether
	 * the forward button stops the load or moves forward in history.
	 */
	private int loadProgress;
	private AppContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage_view_share);
		app = (AppContext) this.getApplication();
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process,
		// not just this one, so they are paired across onResume and onPause.
		webview.resumeTimers();
	}
	@Override
	protected void onPause() {
		super.onPause();
		webview.pauseTimers();
	}


	private void initview(){
		progressBar=(ProgressBar) findViewById(R.id.pb_loading);
		title  = (TextView)findViewById(R.id.web_tv_title);
		ibBack = (ImageButton)findViewById(R.id.web_ib_back);
		ibForward = (ImageButton)findViewById(R.id.web_ib_forward);
		ibHome = (ImageButton)findViewById(R.id.web_ib_home);
		ibRefresh = (ImageButton)findViewById(R.id.web_ib_refresh);
		// strTitle has not been assigned at this point, so the title view starts out with no text.
		title.setText(strTitle);
		// All four navigation buttons stay disabled until onProgressChanged first reports progress
		// below 100.
		ibBack.setEnabled(false);
		ibRefresh.setEnabled(false);
		ibForward.setEnabled(false);
		ibHome.setEnabled(false);
		btnShare=(ImageButton)findViewById(R.id.post_ib_share);
         //加载需要显示的网页
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().getUserAgentString();

		webview.getSettings().setUserAgentString("TestUserAgent");
		//WebSettings属性设置
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);
		// A private app directory named "database" becomes the WebView's database path.
		String dir = webview.getContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webview.getSettings().setDatabasePath(dir);
		// Below Android 4.2 any page could reach the bridges' public methods by reflection, so
		// they are only added from 4.2 on, where only annotated methods are exposed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		btnShare.setVisibility(View.INVISIBLE);
		loginurl=getIntent().getStringExtra("url");
		// Cookies are written before loadUrl so that the very first request for loginurl already
		// carries the device fields.
		this.synCookies(app, loginurl);
		webview.loadUrl(loginurl);
		TLog.e("devlog","loginurl:"+loginurl);
		// Below 100 the chrome client enables all four buttons and shows the stop icon on forward.
		// At 100, back and forward follow the history. For example, a first page reaching 100 with
		// no history leaves both disabled.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view,int progress) {
				TLog.e("devlog","progress:"+progress);
				loadProgress = progress;
				if (progress == 100) {
					if (webview.canGoBack()) {
						ibBack.setEnabled(true);
					} else {
						ibBack.setEnabled(false);
					}

					if (webview.canGoForward()) {
						ibForward.setEnabled(true);
					} else {
						ibForward.setEnabled(false);
					}

					ibForward.setImageResource(R.drawable.web_forward_selector);
				} else {
					ibForward
							.setImageResource(R.drawable.web_stop_selector);

					ibBack.setEnabled(true);
					ibForward.setEnabled(true);
					ibHome.setEnabled(true);
					ibRefresh.setEnabled(true);
				}
				// Hides the progress bar as soon as the page has a title, which can happen before
				// onPageFinished also hides it.
				if (view.getTitle() != null) { //进度条
					if(progressBar!=null){
						progressBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String stitle) {

				super.onReceivedTitle(view, stitle);
				// Only stores the title in the field; the title view is not touched here.
				strTitle = stitle;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		webview.addJavascriptInterface(new Object() {
			public void clickOnAndroid(final String act, String tit) {
			}
		}, "demo");
		}

		//判断网络连接

		if(!app.isNetworkConnected()){

			// When offline, the bundled error page replaces the load that was already started
			// above.
			webview.loadUrl("file:///android_asset/err.html");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first. With no history left it calls UIHelper.finish
			// and still passes the key on to the superclass.
			if ((webview != null) && webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				UIHelper.finish(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		// The tapped view is disabled before handling; the navigation buttons become enabled again
		// only through onProgressChanged.
		v.setEnabled(false);
		switch (v.getId()) {
			case R.id.web_ib_finish:
				finish();

				break;
			case R.id.web_ib_back:
				if (webview != null && webview.canGoBack()) {
					webview.goBack();
				}
				break;
			case R.id.web_ib_forward:
				if (webview != null) {
					// While a page is still loading, forward stops it and restores the forward
					// icon instead of navigating.
					if (loadProgress != 100) {
						webview.stopLoading();
						ibForward.setImageResource(R.drawable.web_forward_selector);
					} else {
						if (webview.canGoForward()) {
							webview.goForward();
						}
					}
				}
				break;
			case R.id.web_ib_home:

				// With action_http left at its empty initial value, home reloads the original
				// "url" extra.
				if (webview != null && !StringUtils.isEmpty(action_http) && app.isNetworkConnected()) {
					webview.loadUrl(action_http);
				} else {
					webview.loadUrl(getIntent().getStringExtra("url"));
				}
				break;
			case R.id.web_ib_refresh:
				if (webview != null) {
					webview.reload();
				}
				break;
		}
	}



	/**
	 * 本地参数取值
	 *
	 */
	final class InJavaScriptLocalObj {
		/**
		 * Receives the page markup from the script injected in onPageFinished and stores it in
		 * strTitle.
		 */
		public void showSource(String html) {
			strTitle = html;
			TLog.e("devlog","html:"+html);
		}
	}

	// 在本WebView内加载所有链接，并根据绑定结果页面返回结果
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(progressBar!=null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}

			TLog.e("devlog","url:"+url);
			//此URL为绑定成功后页面的URL，可以从WebView中获取该值，也可以在加载后的HTML中动态获取该值
			if(url.equals(URLs.successUrl)) {
				// Injects script that passes the page's html innerHTML, wrapped in head tags, to
				// the local_obj bridge; the activity finishes right after.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+'</head>');");

				// The "flag" extra picks the result. One value sets result code 3, the other sets
				// 4, each with a true boolean extra under the flag name. Any other flag leaves the
				// result unset.
				if(getIntent().getStringExtra("flag").equals("Fitbit")){
					Intent intent = new Intent();
					intent.putExtra("Fitbit",true);
					setResult(3, intent);
				}
				else if(getIntent().getStringExtra("flag").equals("Misfit")){
					Intent intent = new Intent();
					intent.putExtra("Misfit", true);
					setResult(4, intent);
				}
				MyToast.showToast("设备绑定成功");
				finish();
			}
			//此URL为绑定失败后的页面的URL，可以从WebView中获取该值，也可以在加载后的HTML中动态获取该值
			else if(url.equals(URLs.failUrl)){

				MyToast.showToast("设备绑定失败");
				finish();
			}

		}

		/**
		 * Any reported load error hides the spinner, shows a network toast and closes the screen
		 * without setting a result.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
			Toast.makeText(ActWebViewBindDevice.this,"网络不给力",Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 向Cookies中设置设备信息
	 */
	public void synCookies(Context context, String url)  {
		// Any exception in the cookie setup is caught and logged, so the page still loads, just
		// without these cookies.
		try {
			DeviceInfoUtil deviceinfo = new DeviceInfoUtil(app);
			// createInstance must run before the CookieSyncManager.getInstance() call that syncs
			// at the end.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Clearing every stored cookie first means the page sees only the values written
			// below.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String app_id="appid"+"="+Constant.APPID;
			String plat = "plat"+"="+Constant.PLAT;
			String gid = "gid"+"="+DeviceInfoUtil.getGID();
			String sver = "sver"+"="+deviceinfo.getAppVersion();
			String sys = "sys"+"="+deviceinfo.getOSname();
			String sysver = "sysver"+"="+deviceinfo.getOSversion();
			String pn = "pn"+"="+"test";
			String mfo = "mfo"+"="+deviceinfo.getShengChanChangShang();
			String mfov = "mfov"+"="+deviceinfo.getMobileModelName();
			// Each call adds one name=value cookie for the URL, nine in total. For example, plat
			// becomes "plat=" followed by Constant.PLAT.
			cookieManager.setCookie(url, app_id);
			cookieManager.setCookie(url, plat);
			cookieManager.setCookie(url, gid);
			cookieManager.setCookie(url, sver);
			cookieManager.setCookie(url, sys);
			cookieManager.setCookie(url, sysver);
			cookieManager.setCookie(url, pn);
			cookieManager.setCookie(url, mfo);
			cookieManager.setCookie(url, mfov);
			CookieSyncManager.getInstance().sync();
		}catch (Exception e ){
			Log.e("synclog", "syncCookie failed " + e.toString());
		}

	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {

	}

	@Override
	public void onError(String errorCode, String errorMessage) {

	}
}
