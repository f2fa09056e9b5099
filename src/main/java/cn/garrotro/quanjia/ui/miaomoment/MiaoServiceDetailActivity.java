/*
 * Shows the web page named by the "url" extra in a pull-to-refresh WebView, and lets that page's
 * JavaScript start an Alipay payment. When the "type" extra is non-empty, a header "分类" text calls
 * the page's showClassification() and pull-down calls its refreshArticle(); otherwise pull-down
 * reloads the current URL. The page calls pay() on the bridge object registered as
 * "JavaScriptInterface". pay() stores order_sn and pay_money in fields, runs PayTask on a new
 * thread and posts the raw result to mHandler, which picks a result page from the status. Both
 * back paths step back through WebView history before leaving.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.PayResult;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 妙有服务
 */
public class MiaoServiceDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    private HeaderView header;
    private WebView webView;
    private String url;
    private PullToRefreshWebView refresh_parent;
    private AppContext app;
    private User user;
    private String type;
    /**
     * Message code that the payment thread posts and mHandler matches on.
     */
    private static final int RQF_PAY = 1;
    /**
     * Written by JsToJava.pay before the payment thread starts and read by mHandler when the
     * result arrives, so they always describe the most recent pay() call.
     */
    private String order_sn;
    private String pay_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miao_service_detail);
        app = (AppContext) getApplicationContext();
        user = app.getLoginInfo();
        header = (HeaderView) findViewById(R.id.header);
        header.setHeaderViewListener(this);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        //设置头部view一些初始数据展示
        if(!TextUtils.isEmpty(type)) {
            // The header text only exists in "type" mode, so showClassification() can only be
            // triggered from the page's category view.
            header.setRightTextVisible();
            header.setRightText("分类");
            header.setRightTextColor(getResources().getColor(R.color.black));
            header.setHeaderRightTextListener(new HeaderView.HeaderRightTextListener() {
                @Override
                public void rightTextClickListener() {
                    // webView is assigned further down in onCreate; a click can only arrive after
                    // onCreate has returned, so webView is set by then.
                    webView.loadUrl("javascript:showClassification()"); //分类
                }
            });
        }

        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setHeaderview(header);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // The refresh is marked complete right after loadUrl is issued, not when the page
                // finishes, so the label shows the request time, e.g. "14:05:09".
                if (!TextUtils.isEmpty(type)) {//刷新文章列表
                    webView.loadUrl("javascript:refreshArticle()");
                    refresh_parent.onPullDownRefreshComplete();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
                }else {//刷新原页面
                    // getUrl() is the page currently shown, so after in-page navigation this
                    // reloads that page rather than the starting url.
                    webView.loadUrl(webView.getUrl());
                    refresh_parent.onPullDownRefreshComplete();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });

        webView = refresh_parent.getRefreshableView();
        // Page scripts reach the bridge as window.JavaScriptInterface; only methods annotated
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new JsToJava(), "JavaScriptInterface");
        webView.loadUrl(url);
    }

    /**
     * Built as a field on the main thread, so handleMessage runs on the UI thread and can start
     * activities and show toasts for the payment thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case RQF_PAY:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    final String resultStatus = payResult.getResultStatus();
                    // "9000" opens WebviewActivity with page_type 6, order_sn and total_fee.
                    // "8000" only shows a toast and opens no page. Any other status opens
                    // page_type 7 with order_sn and no amount.
                    if (resultStatus.equals("9000")) {//pay success
                        intent = new Intent(MiaoServiceDetailActivity.this, WebviewActivity.class);
                        intent.putExtra("page_type", 6);
                        intent.putExtra("order_sn",order_sn);
                        intent.putExtra("total_fee",pay_money);
                        MiaoServiceDetailActivity.this.startActivity(intent);
                        MyToast.showToast("支付成功");
                    } else if (resultStatus.equals("8000")) {
                        MyToast.showToast("支付结果确认中");
                    } else {//pay failed
                        intent = new Intent(MiaoServiceDetailActivity.this, WebviewActivity.class);
                        intent.putExtra("page_type", 7);
                        intent.putExtra("order_sn",order_sn);
                        MiaoServiceDetailActivity.this.startActivity(intent);
                        MyToast.showToast("支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * Bridge methods are invoked on a WebView background thread, not the UI thread.
     */
    public class JsToJava {

        @JavascriptInterface
        public void showClassification() {//展示分类
            // Both page callbacks only log; their work is done by the page itself.
            TLog.d("devlog", "showClassification called");
        }

        @JavascriptInterface
        public void refreshArticle() {//刷新文章列表
            TLog.d("devlog", "refreshArticle called");
        }

        @JavascriptInterface
        public void pay(String order_sn, final String pay_params, String pay_money) {//支付
            MiaoServiceDetailActivity.this.order_sn = order_sn;
            MiaoServiceDetailActivity.this.pay_money = pay_money;
            // PayTask.pay blocks until the Alipay flow ends, so it runs off the UI thread and
            // hands its result string back through mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = new PayTask(MiaoServiceDetailActivity.this).pay(pay_params);
                    mHandler.sendMessage(mHandler.obtainMessage(RQF_PAY, result));
                }
            }).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is none left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // Header back follows the same rule as the hardware back key in onKeyDown.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
