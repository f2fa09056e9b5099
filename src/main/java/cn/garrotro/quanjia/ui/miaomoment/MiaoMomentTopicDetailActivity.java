/*
 * Shows a community topic page in a pull-to-refresh WebView and lets the user praise it, report
 * it, filter it to the poster's posts or share it. onCreate reads the page url and content_id from
 * the Intent, syncs cookies, loads the page and, when logged in, asks the server whether the topic
 * is already praised. Every request helper reports back through onDataChanged, which tells the
 * replies apart by their tag string. The is_praise field links the praise request to its reply,
 * and the ShareDialog field sd links the share button to the JavaScript bridge that later fills in
 * the share link and description.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.TopicDetailBean;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.GetTopicDetailRequestHelper;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.bloodpressure.BPCustomDialog;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase.OnRefreshListener;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for every request it starts, so onDataChanged and onError serve
 * all of them.
 */
public class MiaoMomentTopicDetailActivity extends BaseActivity implements OnClickListener, DomCallbackListener {

	private AppContext app;
	private User user;
	private ImageView header_return_btn;
	private ImageView header_more;
	private ImageView header_share;
	private ImageView header_praise;
	private TextView praise_no;
	private PullToRefreshWebView refresh_parent;
	private WebView webView;
	private BPCustomDialog dialog1;
	private BPCustomDialog dialog2;
	private LayoutInflater inflater;
	private ShareDialog sd;

	/**
	 * Falls back to 0 when the Intent has no content_id. The same id is sent as article_id, cid
	 * and content_id in the three requests.
	 */
	private int content_id;
	private String url;
	private String shareUrl;
	/**
	 * Doubles as the praise request's type parameter. Value 1 asks the server to praise and 2 asks
	 * it to cancel. It is flipped only after the server replies with status 1.
	 */
	private int is_praise = 1; // 点赞状态：1是未赞，2是已赞

	private TopicDetailBean topic;

	/**
	 * Shared by the report and praise requests; each new request replaces the helper held here.
	 */
	private RequestHelper uploadRequestHelper;
	private RequestHelper getTopicDetailRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miao_moment_topic_detail);
		app = (AppContext) getApplicationContext();
		user = app.getLoginInfo();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		url = getIntent().getStringExtra("url");
		content_id = getIntent().getIntExtra("content_id", 0);

		// 标题
		header_return_btn = (ImageView) findViewById(R.id.header_return_btn);
		header_return_btn.setOnClickListener(this);
		header_more = (ImageView) findViewById(R.id.header_more);
		header_more.setOnClickListener(this);
		header_share = (ImageView) findViewById(R.id.header_share);
		header_share.setOnClickListener(this);
		header_praise = (ImageView) findViewById(R.id.header_praise);
		header_praise.setOnClickListener(this);
		praise_no = (TextView) findViewById(R.id.praise_no);

		// 刷新控件
		refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
		// The pull-up callback is empty, so only pull-down does anything.
		refresh_parent.setOnRefreshListener(new OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Runs only when the user pulls, after onCreate has assigned webView. It reloads
				// whatever page is current, and the pull is marked complete right away rather than
				// when loading ends.
				webView.loadUrl(webView.getUrl());
				refresh_parent.onPullDownRefreshComplete();

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});

		webView = refresh_parent.getRefreshableView();
		// The page script reaches the JsToJava methods through the name "JavaScriptInterface".
		webView.addJavascriptInterface(new JsToJava(), "JavaScriptInterface"); // 注册js调用的Java接口
		// Cookies are synced before loadUrl so the first page request already carries the login
		// session.
		app.synCookies(this, url);
		webView.loadUrl(url);
		// Without a login the praise icon keeps its layout default and is_praise stays 1.
		if (app.isLogin()) {
			getTopicDetail();
		}
	}

	/**
	 * 获取话题详情
	 **/
	public void getTopicDetail() {
		getTopicDetailRequestHelper = new GetTopicDetailRequestHelper(this, Action.GET_TOPIC_DETAIL);
		getTopicDetailRequestHelper.setUiDataListener(this);
		// Unlike the other requests, these values are put as Objects (int id) rather than strings.
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("article_id", content_id);
				put("profile_id", user.getProfile_id());
				put("token", user.getToken());
			}
		};
		getTopicDetailRequestHelper.sendGETRequest(URLs.GET_TOPIC_DETAIL, params);
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {

		// These tag literals must match the ones passed to the StatusRequestHelper constructors,
		// or replies are silently ignored.
		if (thread_tag.equals("report_topic_action")) {
			// Status replies carry an Integer, and only 1 counts as success.
			int status = (Integer) data;
			if (status == 1) {
				MyToast.showToast("举报成功");
				// 第二个dialog关闭
				if (dialog2.isShowing()) {
					dialog2.dismiss();
				}
			} else {
				MyToast.showToast("举报失败");
			}
		} else if (thread_tag.equals("moment_topic_praise")) {
			int status = (Integer) data;
			if (status == 1) {
				// Example: is_praise is 1, so the request sends type 1; the server answers 1, the
				// icon turns to praise and is_praise becomes 2, so the next tap sends type 2 to
				// cancel.
				if (is_praise == 1) {
					header_praise.setBackgroundResource(R.drawable.praise);
					is_praise = 2;
					MyToast.showToast("点赞成功");
				} else if (is_praise == 2) {
					header_praise.setBackgroundResource(R.drawable.nonpraise);
					is_praise = 1;
					MyToast.showToast("取消点赞");
				}
			} else {
				MyToast.showToast("点赞失败");
			}
		} else if (thread_tag.equals(Action.GET_TOPIC_DETAIL)) {
			topic = (TopicDetailBean) data;
			// The server uses 1 for praised and -1 for not praised. Any other value leaves the
			// icon and is_praise unchanged.
			if (topic.getIs_praise() == 1) {
				header_praise.setBackgroundResource(R.drawable.praise);
				is_praise = 2;
			} else if (topic.getIs_praise() == -1) {
				header_praise.setBackgroundResource(R.drawable.nonpraise);
				is_praise = 1;
			}
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Every request's failure ends here and only shows the server's message.
		MyToast.showToast(errorMessage);
	}
	
	/**
	 * 举报话题
	 **/
	private void reportTopicRequest(final int report_reason) {

		uploadRequestHelper = new StatusRequestHelper(this, "report_topic_action");
		uploadRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("token", user.getToken());
				put("profile_id", "" + user.getProfile_id());
				put("cid", "" + content_id);
				// report_type is fixed at "1". report_reason is 1 to 4, set by which dialog2
				// button was tapped.
				put("report_type", "1");
				put("report_reason", "" + report_reason);
			}
		};

		uploadRequestHelper.sendPOSTRequest(URLs.REPORT_TOPIC, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_return_btn:
			// Mirrors the back key: it steps back through the WebView history before closing the
			// screen.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.header_more: // 更多dialog
			if (!app.isLogin()) {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			} else {
				// Re-reads the user because a login may have happened after onCreate.
				user = app.getLoginInfo();
				dialog1 = new BPCustomDialog(this, R.layout.miaomoment_more_dialog);
				// The attributes object is changed in place to make a full-width, half-dimmed
				// sheet at the bottom of the screen. The same settings are repeated for dialog2.
				WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.dimAmount = 0.5f;
				lp.alpha = 1.0f;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				dialog1.getWindow().setWindowAnimations(R.style.mystyle3);
				dialog1.setCancelable(true);
				dialog1.show();
				dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});

				TextView only_see_master = (TextView) dialog1.findViewById(R.id.only_see_master);
				only_see_master.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(app.isLogin()){
							// Calls the page's own onlyLandlord function, and the sheet closes
							// only when that call was made.
							webView.loadUrl("javascript:onlyLandlord()");
							dialog1.dismiss();
						}else{
							Intent intent = new Intent(MiaoMomentTopicDetailActivity.this, UserLogin.class);
							startActivity(intent);
						}
					}
				});

				// 第一个dailog中--举报话题
				TextView report_topic = (TextView) dialog1.findViewById(R.id.report_topic);
				report_topic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// dialog1 is dismissed before dialog2 is built, so only one sheet is on
						// screen at a time.
						dialog1.dismiss();

						// 第二个dialog
						dialog2 = new BPCustomDialog(MiaoMomentTopicDetailActivity.this, R.layout.miaomoment_report_dialog);
						WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
						lp.gravity = Gravity.BOTTOM;
						lp.dimAmount = 0.5f;
						lp.alpha = 1.0f;
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						dialog2.getWindow().setWindowAnimations(R.style.mystyle3);
						dialog2.setCancelable(true);
						dialog2.show();
						dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});

						TextView ad = (TextView) dialog2.findViewById(R.id.ad);
						ad.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The four reasons map to codes 1 to 4, which are sent as
								// report_reason.
								reportTopicRequest(1);
							}
						});

						TextView sex = (TextView) dialog2.findViewById(R.id.sex);
						sex.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								reportTopicRequest(2);
							}
						});

						TextView radical = (TextView) dialog2.findViewById(R.id.radical);
						radical.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								reportTopicRequest(3);
							}
						});

						TextView other = (TextView) dialog2.findViewById(R.id.other);
						other.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								reportTopicRequest(4);
							}
						});

						TextView cancel = (TextView) dialog2.findViewById(R.id.cancel);
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog2.dismiss();
							}
						});
					}
				});

				// 第一个dialog--取消
				TextView cancel = (TextView) dialog1.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
			}
			break;
		case R.id.header_share:
			// 分享
			sd = new ShareDialog(MiaoMomentTopicDetailActivity.this, true, 1, 0);
			// Asks the page to call back JsToJava.shareUrl. The reply comes later, so sd may
			// already be showing before its link and description are set.
			webView.loadUrl("javascript:androidShareUrl()");
			View sinaView = sd.findViewById(R.id.share_sina);
			// Replaces the dialog's own handler for the Sina button with a toast.
			sinaView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.showToast("敬请期待");
				}
			});
			sd.show();
			break;
		case R.id.header_praise:
			// Praising needs a logged-in user. A logged-out tap opens the login screen and sends
			// nothing.
			if (app.isLogin()) {
				user = app.getLoginInfo();
				uploadPraise();
			} else {
				Intent intent = new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞和取消点赞
	 **/
	private void uploadPraise() {
		uploadRequestHelper = new StatusRequestHelper(this, "moment_topic_praise");
		uploadRequestHelper.setUiDataListener(this);

		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("token", user.getToken());
				put("profile_id", "" + user.getProfile_id());
				put("content_id", "" + content_id);
				put("content_type", "2");
				// is_praise goes out unchanged: 1 means praise and 2 means cancel.
				put("type", "" + is_praise); // 1表示点赞，2表示取消点赞
			}
		};

		uploadRequestHelper.sendPOSTRequest(URLs.PRAISE_AND_NONPRAISE, params);
	}

	// 监听返回键,回退webview
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true so the system does not also close the activity; every other key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) { // 当WebView不是处于第一页面时，返回上一个页面
				webView.goBack();
			} else {
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 注册的接口，供JavaScript调用获取当前这个页面的相关信息，例如 且看社区详情页的分享
	 **/
	public class JsToJava {

		@JavascriptInterface
		public void shareUrl(String data) {
			TLog.d("dev", "js share url = " + data);
			JSONObject json;
			String desc;
			try {
				json = new JSONObject(data);
				// The field is set even when the link is empty, but the dialog is only updated
				// when the link is not empty.
				shareUrl = json.getString("url");
				desc = json.getString("desc");
				if (!TextUtils.isEmpty(shareUrl)) {
					sd.setCopyUrl(shareUrl);
					sd.setShareUrl(shareUrl);
					sd.setDescription(desc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void onlySeeLandlord() {
			// Only writes a log line, with no other effect.
			TLog.d("dev", "onlySeeLandlord called");
		}
	}

}
