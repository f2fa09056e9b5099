/*
 * Shows a web article in a pull-to-refresh WebView with header buttons for back, like and share.
 * onCreate loads the URL passed in the Intent and, for a logged-in user, requests the article
 * detail. Replies from both network helpers arrive in onDataChanged, which tells them apart by tag
 * and keeps is_praise and the like icon in step. Sharing opens a dialog and asks the page for its
 * link; the page answers through JsToJava.shareUrl, which writes into the shared shareUrl and sd
 * fields.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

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
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妙时刻资讯详情
 */
public class MiaoNewsDetailActivity extends BaseActivity implements View.OnClickListener, DomCallbackListener {
    private String url;
    private WebView webView;
    private PullToRefreshWebView refresh_parent;
    private ImageView header_return_btn;
    private ImageView header_praise;
    private ImageView header_share;
    private RequestHelper uploadRequestHelper;
    private RequestHelper getTopicDetailRequestHelper;

    private AppContext app;
    private User user;
    /**
     * Also sent as the request's type. The detail reply maps a server value of 1 (already liked)
     * to 2 here, so the next tap sends type 2 and cancels.
     */
    private int is_praise = 1; //是否已经点赞 1未点赞 2已点赞
    /**
     * Defaults to 0 when the Intent carries no content_id, and that 0 is then sent in both
     * requests.
     */
    private int content_id;
    private TopicDetailBean topic;
    /**
     * Set only by the page's JavaScript callback and kept between share taps.
     */
    private String shareUrl;
    /**
     * Replaced on every share tap, and the JavaScript callback writes into whichever dialog is
     * current.
     */
    private ShareDialog sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miao_news_detail);
        app = (AppContext) getApplicationContext();
        // Cached here; a like tap reads the login info again before sending.
        user = app.getLoginInfo();

        //获取传递过来的参数
        url = getIntent().getStringExtra("url");
        content_id = getIntent().getIntExtra("content_id", 0);
        //设置Header
        header_return_btn = (ImageView) findViewById(R.id.header_return_btn);
        header_return_btn.setOnClickListener(this);
        header_praise = (ImageView) findViewById(R.id.header_praise);
        header_praise.setOnClickListener(this);
        header_share = (ImageView) findViewById(R.id.header_share);
        header_share.setOnClickListener(this);

        //设置WebView
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page currently shown, not the starting url, so a refresh after
                // in-page navigation stays on that page.
                webView.loadUrl(webView.getUrl());
                // Marked complete as soon as the reload starts, so the label shows the time of the
                // pull, such as 14:05:09.
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });
        webView = refresh_parent.getRefreshableView();
        // Pages reach JsToJava under the name JavaScriptInterface.
        webView.addJavascriptInterface(new JsToJava(), "JavaScriptInterface");
        webView.loadUrl(url);
        //发送请求 获取文章详情 判断是否点过赞
        if (app.isLogin()) {
            getNewsDetail();
        }
    }

    /**
     * 获取文章详情
     */
    public void getNewsDetail() {
        getTopicDetailRequestHelper = new GetTopicDetailRequestHelper(this, Action.GET_TOPIC_DETAIL);
        getTopicDetailRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("information_id", content_id);
                // Runs only for a logged-in user, as uploadPraise does: a visitor's empty token
                // would be refused as an expired login.
                put("profile_id", user.getProfile_id());
                put("token", user.getToken());
            }
        };
        // The reply comes back to onDataChanged under the Action.GET_TOPIC_DETAIL tag.
        getTopicDetailRequestHelper.sendGETRequest(URLs.GET_INFOMATION_DETAIL, params);
    }

    /**
     * 发送点赞或者取消点赞的请求
     */
    private void uploadPraise() {
        // This tag must match the string that onDataChanged compares against.
        uploadRequestHelper = new StatusRequestHelper(this, "moment_topic_praise");
        uploadRequestHelper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", user.getToken());
                put("profile_id", user.getProfile_id() + "");
                put("content_id", content_id + "");
                put("content_type", 1 + "");
                // Read when the map is built, so it carries the state before the toggle, and the
                // local state changes only after a successful reply.
                put("type", is_praise + "");
            }
        };
        uploadRequestHelper.sendPOSTRequest(URLs.PRAISE_AND_NONPRAISE, params);
    }

    //当点击物理返回键，优先网页返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //顶部button点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_return_btn:
                // Does the same as the hardware back key, so both buttons first step back through
                // web history.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.header_share:
                //  分享
                sd = new ShareDialog(this, true, 1, 0);
                // The page reports the item's link through its shareUrl callback, which sets the
                // sheet's copy and share links.
                webView.loadUrl("javascript:androidShareUrl()");
                // loadUrl returns before the page answers, so this uses the link from an earlier
                // callback. On the first tap it is still null, and the links arrive only through
                // the callback.
                if (!TextUtils.isEmpty(shareUrl)) {
                    sd.setCopyUrl(shareUrl);
                    sd.setShareUrl(shareUrl);
                }
                // Replaces this button's handler with a toast, so it does not share.
                View shareSina = sd.findViewById(R.id.share_sina);
                shareSina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyToast.showToast("敬请期待");
                    }
                });
                sd.show();
                break;
            case R.id.header_praise:
                if (app.isLogin()) {
                    // Reads the login info again in case the user logged in after this screen
                    // opened.
                    user = app.getLoginInfo();
                    uploadPraise();
                } else {
                    // The tap is not repeated after logging in, so the user must tap like again
                    // when they return.
                    startActivity(new Intent(this, UserLogin.class));
                }
                break;
        }
    }


    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (thread_tag.equals(Action.GET_TOPIC_DETAIL)) {
            topic = (TopicDetailBean) data;
            // The server's 1 means already liked, which is stored locally as 2. Any other value
            // counts as not liked.
            if (topic.getIs_praise() == 1) {
                header_praise.setBackgroundResource(R.drawable.praise);
                is_praise = 2;
            } else {
                header_praise.setBackgroundResource(R.drawable.nonpraise);
                is_praise = 1;
            }
        } else if (thread_tag.equals("moment_topic_praise")) {
            int status = (Integer) data;
            // Status 1 flips the state. For example, local 1 sends type 1, and a status of 1 sets
            // the liked icon and local 2.
            if (status == 1) {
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
                // Any other status leaves the icon and is_praise unchanged.
                MyToast.showToast("点赞失败");
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {

    }


    //js调用java里调用的方法
    public class JsToJava {
        /**
         * Called by page script with JSON such as {"url": "..."}. A parse error or a missing url
         * key throws before the assignment, so it is only logged and shareUrl keeps its old value.
         * An empty url is stored but not applied to the dialog.
         */
        @JavascriptInterface
        public void shareUrl(String data) {
            TLog.d("share", "js share url = " + data);
            try {
                JSONObject json = new JSONObject(data);
                shareUrl = json.getString("url");
                if (!TextUtils.isEmpty(shareUrl)) {
                    sd.setCopyUrl(shareUrl);
                    sd.setShareUrl(shareUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
