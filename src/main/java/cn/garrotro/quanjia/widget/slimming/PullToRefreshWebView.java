/*
 * Builds the WebView inside the pull-to-refresh wrapper and decides what happens to every link the
 * page opens. Links that start with miaomore are not loaded as pages. The text between "//" and
 * "#" names a command, and the text after "#" is URL-encoded JSON. Depending on the command, the
 * link starts an activity, calls back into the page's JavaScript, changes the header title or goes
 * back in history. Any other link has the app's cookies synced and is then loaded in the same
 * view. Pulls are allowed only at the very top or the very bottom of the page.
 */
package cn.garrotro.quanjia.widget.slimming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.miaomoment.MiaoMomentTopicDetailActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoNewsDetailActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.ui.miaomoment.MomentDetailActivity;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	/**
	 * Layout shown in place of this widget when a page fails to load. It stays null until
	 * setNoNetView is called, and while it is null a load error changes no visibility.
	 */
	private RelativeLayout no_net;
	private PullToRefreshWebView refresh_parent;
	/**
	 * Header whose title the page's "show" command replaces. It stays null until setHeaderview is
	 * called, and until then that command only logs.
	 */
	private HeaderView head;
	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected WebView createRefreshableView(final Context context, AttributeSet attrs) {
		final WebView webView = new WebView(context);
		final AppContext app = (AppContext) context.getApplicationContext();
		// JavaScript must stay enabled because the image and share commands answer the page by
		// loading a javascript: URL that calls the page's callback.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存 
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("cjy","shouldOverrideUrlLoading url = "+url);
				if(url.startsWith("miaomore")){
					// A command with no '#' carries no parameters and is dropped with no effect.
					if(url.indexOf('#') < 0){
						return true;
					}
					String method_name = url.substring(url.indexOf('/')+2, url.indexOf('#'));
					TLog.d("cjy","method name = "+method_name);
					
					String param = url.substring(url.indexOf('#') + 1);
					TLog.d("cjy", "params = " + param);
					
					//decode 反转译
					
							try {
								// The whole parameter block is decoded once before it is parsed as
								// JSON, and most string fields are decoded a second time below.
								param = URLDecoder.decode(param, "utf8");
								TLog.d("cjy", "params = " + param);
								String title="";
								String brewse_url="";
								String content = "";
								String webpage_url = "";
								// Text that is not a JSON object, and getString or getInt on a
								// missing key, both throw JSONException. That exception is caught
								// at the end, so the command stops before any activity starts or
								// callback runs.
								JSONObject jobject = new JSONObject(param);
								if (method_name.equalsIgnoreCase("login")) {//登录
									Intent intent = new Intent(context,
											UserLogin.class);
									context.startActivity(intent);
								}  else if(method_name.equalsIgnoreCase("image")){
									String max = jobject.getString("max");//解析json对象
									max = URLDecoder.decode(max, "utf8");
									TLog.d("cjy", "max = " + max);
									String callback = jobject.getString("callback");
									callback = URLDecoder.decode(callback, "utf8");
									TLog.d("cjy", "callback = " + callback);
									// The callback is called with no arguments, and its name is
									// placed into the script text exactly as received.
									webView.loadUrl("javascript:" + callback + "()");
								} else if(method_name.equalsIgnoreCase("share")){
									title = URLDecoder.decode(
											jobject.getString("title"), "utf8");
									TLog.d("cjy", "title = " + title);
									webpage_url = URLDecoder.decode(
											jobject.getString("url"), "utf8");
									TLog.d("cjy", "share_url = " + webpage_url);
									String icon = jobject.getString("icon");
									icon = URLDecoder.decode(icon, "utf8");
									TLog.d("cjy", "icon = " + icon);
									content = URLDecoder.decode(
											jobject.getString("description"), "utf8");
									TLog.d("cjy", "description = " + content);
									String callback = jobject.getString("callback");
									// Unlike the image branch, this callback name is used without
									// a second decode.
									webView.loadUrl("javascript:"
											+ callback + "()");
								}else if(method_name.equalsIgnoreCase("createOrder")){
									String commodity_sn = URLDecoder.decode(jobject.getString("commodity_sn"),"utf8");		
									TLog.d("cjy","commodity_sn = "+commodity_sn);
									String commodity_amount = URLDecoder.decode(jobject.getString("commodity_amount"),"utf8");		
									TLog.d("cjy","commodity_amount = "+commodity_amount);
									
								} else if(method_name.equalsIgnoreCase("jump")){//跳转到相应模块
									int moduleId = jobject.getInt("moduleId");
									TLog.d("cjy","moduleId = "+moduleId);
									int pageId = jobject.getInt("pageId");
									TLog.d("cjy","pageId = "+pageId);
										JSONObject json = jobject.getJSONObject("params");
										Intent intent = new Intent();
										// The moduleId and pageId pair picks the target screen. A
										// pair with no match builds an intent but starts nothing.
										if(moduleId == 23 && pageId == 3){
											intent.putExtra("url", json.getString("url"));
											intent.putExtra("content_id",json.getInt("idFlag"));
											intent.setClass(context, MiaoNewsDetailActivity.class);
											context.startActivity(intent);
										} else if(moduleId == 14 && pageId == 6){
											String c_url = json.getString("url");
											intent.putExtra("url",c_url);
											if(c_url.contains("articleDetails.html")){
												try {
													// The content id is the text after the first '=', so
													// "articleDetails.html?id=42" gives 42. Text that is
													// not a number throws NumberFormatException, which
													// is caught, and the screen still opens without
													// content_id.
													intent.putExtra("content_id",Integer.parseInt(c_url.substring(c_url.indexOf("=")+1, c_url.length())));
												} catch (NumberFormatException e) {
													e.printStackTrace();
												}
											}
											intent.setClass(context,
													MiaoMomentTopicDetailActivity.class);
											
											context.startActivity(intent);
										}else if(moduleId == 14 && pageId == 5){
											
											intent.putExtra("url", json.getString("url"));
											intent.setClass(context, MomentDetailActivity.class);
											context.startActivity(intent);
										}else if(moduleId == 14 && pageId == 7){
											
											intent.putExtra("url",json.getString("url"));
											intent.putExtra("type", "classify");
											intent.setClass(context, MiaoServiceDetailActivity.class);
											context.startActivity(intent);
											
										} else if(moduleId == 14 && pageId == 1){//首页
										
											intent.setClass(context,HomePage.class);
											intent.putExtra("from", "isFromMoment");
										
											context.startActivity(intent);
										} else if(moduleId == 15 && pageId == 2){//商城
										
										intent.putExtra("buy_url", json.getString("url"));
										intent.putExtra("page_type", 8);
										intent.setClass(context, WebviewActivity.class);
										context.startActivity(intent);
									} else if(moduleId == 23 && pageId == 4){//服务
										intent.putExtra("url",
												json.getString("url"));
										intent.setClass(
												context,
												MiaoServiceDetailActivity.class);
										context.startActivity(intent);
									}
								} else if(method_name.equalsIgnoreCase("notify")){//设置提醒提醒 通知
									title = URLDecoder.decode(jobject.getString("title"), "utf8");
									TLog.d("cjy", "title = " + title);
									
									content = URLDecoder.decode(jobject.getString("description"), "utf8");
									TLog.d("cjy", "description = " + content);
								} else if(method_name.equalsIgnoreCase("browse")){//浏览页面。
									brewse_url = URLDecoder.decode(jobject.getString("url"), "utf8");
									TLog.d("cjy", "brewse_url = " + brewse_url);
								} else if(method_name.equalsIgnoreCase("show")){//改变标题
									title = URLDecoder.decode(jobject.getString("title"), "utf8");
									TLog.d("cjy", "title = " + title);
									if(head!=null){
										
										head.setTitleText(title);//改变标题栏标题名称
									}
								} else if(method_name.equals("back")){
									if (webView.canGoBack()) {
										webView.goBack();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
				
				} else {
					// Cookies are synced for this URL before it loads, so whatever synCookies sets
					// applies to this request.
					app.synCookies(context, url);
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels the load, and no path lets it proceed.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				TLog.d("cjy", "webview load url failed:"+"errorcode = "+errorCode+"\n and description = " + description +"\n and failingUrl = "+failingUrl);
				// Swaps this widget and its WebView for the no-network layout, but only if
				// setNoNetView was called first.
				if(no_net!=null){
					no_net.setVisibility(View.VISIBLE);
					PullToRefreshWebView.this.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("cjy", "url = "+url);
			}

		});
		return webView;
	}
	
	
	public void setNoNetView(RelativeLayout no_net){
		this.no_net = no_net;
	}
	
	public void setPullToRefreshWebView(PullToRefreshWebView refresh_parent){
		this.refresh_parent = refresh_parent;
	}
	/**
	 * 
	 * @param context 当前上下文的对象
	 * @param activityName 所需要跳转的类名
	 * @param intent 跳转目的界面所携带的参数
	 */
	public void navigatorTo(Context context,String activityName,Intent intent){
		 Class c;
		    // Resolves the activity by its fully qualified class name. An unknown name only prints
		    // a stack trace, and nothing starts.
		    try {
		      c = Class.forName(activityName);
		      if (c != null){
		    	  intent.setClass(context, c);
		        context.startActivity(intent);
		      }
		    } catch (ClassNotFoundException e) {
		      e.printStackTrace();
		    }
	}
	public void setHeaderview(HeaderView head) {
		this.head = head;
	}
	
	
	
	@Override
	protected boolean isReadyForPullDown() {
		// Pull-down is allowed only when the page is scrolled exactly to its top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// Content height is in page units, so it is scaled to view pixels. For example, 1000 × 1.5
		// = 1500 and a view height of 800 means pull-up is ready once scrollY is 700 or more.
		float exactContentHeight = (float) Math.floor(mRefreshableView
				.getContentHeight() * mRefreshableView.getScale());
		return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		super.setLastUpdatedLabel(label);
	}
	
	
}
