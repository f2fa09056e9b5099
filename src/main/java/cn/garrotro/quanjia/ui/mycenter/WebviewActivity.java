/*
 * Shows one of several H5 pages in a pull-to-refresh WebView and bridges that page to native
 * actions. onCreate picks a header title and a page URL from the "page_type" extra and any order
 * extras, syncs cookies for that URL and loads it. The WebViewClient keeps every navigation inside
 * this WebView and treats "miaomore" links as commands (pay, jump, show, back, login) whose
 * URL-encoded JSON arguments follow '#'. A pay command runs the Alipay PayTask on a worker thread
 * and posts the raw result to mHandler, which closes this screen and reopens it as the success
 * page (type 6) or the failure page (type 7).
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.PayResult;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.GetOrderInfoHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import com.alipay.sdk.app.PayTask;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WebviewActivity extends BaseActivity implements HeaderView.HeaderViewListener {
    private HeaderView mHeaderView;
    private WebView webView;
    private AppContext app;
    /**
     * Chooses the title and URL in onCreate: 1 orders, 2 registrations, 3 upgrade, 4 vouchers, 5
     * order details, 6 payment success, 7 payment failure, 8 the caller's buy_url; it is 0 when
     * the extra is absent.
     */
    private int page_type;
    /**
     * Start page, loaded at creation and on each pull-down refresh; its host is also the reference
     * host that miaomore commands are checked against. Stays "" for any page_type outside 1 to 8.
     */
    private String url = "";
    private PullToRefreshWebView refresh_parent;
    //支付宝
    private static final int RQF_PAY = 1;
    private GetOrderInfoHelper getOrderInfoHelper;
    /**
     * Comes from the intent for types 5 to 7, is overwritten by a pay command's JSON, and is
     * passed on to the result page that the handler opens.
     */
    private String order_sn;
    private String total_fee;
    /**
     * Amount from the pay command, forwarded as "total_fee" to the success page.
     */
    private String pay_money;
    private String buy_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.activity_webviewt);
        // A missing extra gives 0, which matches no branch, so no title is set here and url stays
        // "".
        page_type = getIntent().getIntExtra("page_type", 0);
        buy_url = getIntent().getStringExtra("buy_url");
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        if (2 == page_type) {
            mHeaderView.setTitleText("我的挂号");
        } else if (4 == page_type) {
            mHeaderView.setTitleText("我的代金券");
        } else if (1 == page_type) {
            mHeaderView.setTitleText("我的订单");
        } else if (3 == page_type) {
            mHeaderView.setTitleText("升级");
        } else if (5 == page_type) {
            // Type 5 sets no title here; the page can still set one through a "show" command.
            order_sn = getIntent().getStringExtra("order_sn");
        } else if (6 == page_type) {
            order_sn = getIntent().getStringExtra("order_sn");
            total_fee = getIntent().getStringExtra("total_fee");
            mHeaderView.setTitleText("支付完成");
        } else if (7 == page_type) {
            order_sn = getIntent().getStringExtra("order_sn");
            mHeaderView.setTitleText("支付完成");
        }
        mHeaderView.setHeaderViewListener(this);
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<WebView> refreshView) {
                // Reloads the start URL held in the field, not the page the user has navigated to.
                webView.loadUrl(url);
                // 刷新完毕..
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
        // The refresh listener reads this field, so webView has to be assigned here, before the
        // first pull can fire.
        webView = refresh_parent.getRefreshableView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //挂号
        if (2 == page_type) {
            url = URLs.H5_HOST + "pCenter/registered.html";
        }
        //代金券
        else if (4 == page_type) {
            url = URLs.VOUCHER_URL;
        }
        //订单
        else if (1 == page_type) {
            url = URLs.MONEYORDER_URL;
        }
        //升级
        else if (3 == page_type) {
            url = URLs.UPGRADE_URL;
        }
        //订单详情
        else if (5 == page_type) {
            url = URLs.H5_HOST + "miaofuwu/orderDetails.html?order_sn=" + order_sn;
        }
        //支付成功
        else if (6 == page_type) {
            url = URLs.SUCCESS_URL + "?order_sn=" + order_sn + "&total_fee=" + total_fee;
        }
        //支付失败
        else if (7 == page_type) {
            url = URLs.FAIL_URL + "?order_sn=" + order_sn;
        }
        else if (8 == page_type) {
            url = buy_url ;
        }
        TLog.e("hcb===>url", url);
        // Cookies are synced for the final url before the first loadUrl, so this call must stay
        // after the page_type selection.
        app.synCookies(this, url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("cjy", "shouldOverrideUrlLoading url = " + url);
                if (url.startsWith("miaomore")) {
                    // A command is consumed without any action unless the current page's host
                    // equals the start URL's host, ignoring case, and the link contains a '#'.
                    if (!isTrustedPage(view.getUrl()) || url.indexOf('#') < 0) {
                        return true;
                    }
                    String method_name = url.substring(url.indexOf('/') + 2, url.indexOf('#'));
                    TLog.d("cjy", "method name = " + method_name);
                    String pa = url.substring(url.indexOf('#') + 1);
                    TLog.d("cjy", "pa = " + pa);
                    try {
                        // Any decoding, JSON or substring-bounds exception ends in the catch
                        // below, and the link is still consumed.
                        JSONObject jobject = new JSONObject(URLDecoder.decode(pa, "utf8"));
                        TLog.e("hcb===>jobject", jobject.toString());
                        // "pay", "jump" and "show" match in any letter case, but "back" and
                        // "login" must be lowercase.
                        if (method_name.equalsIgnoreCase("pay")) {
                            order_sn = jobject.optString("order_sn");
                            final String pay_params = jobject.optString("pay_params");
                            pay_money = jobject.optString("pay_money");
                            TLog.e("hcb===>pay_params", pay_params);
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                            // thread and hands the result string to mHandler, which handles it on
                            // the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(WebviewActivity.this);
                                    String result = alipay.pay(pay_params);
                                    Message msg = Message.obtain();
                                    msg.what = RQF_PAY;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else if (method_name.equalsIgnoreCase("jump")) {
                            Intent intent = new Intent(WebviewActivity.this, HomePage.class);
                            intent.putExtra("from", "isFromMycenter");
                            startActivity(intent);
                        } else if (method_name.equalsIgnoreCase("show")) {
                            String title = jobject.optString("title");
                            mHeaderView.setTitleText(title);
                        } else if (method_name.equals("back")) {
                            // "back" walks only the WebView history; on the first page it does
                            // nothing, while the header back button finishes the activity.
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                        } else if (method_name.equals("login")) {
                            startActivity(new Intent(WebviewActivity.this, UserLogin.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    view.loadUrl(url);
                }

                return true;

            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // On every SSL error the load is cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("cjy", "url = " + url);

            }

        });
        webView.loadUrl(url);
    }

    /**
     * Returns true only when pageUrl has a non-null host equal, ignoring case, to the host of the
     * url field; returns false when either URL is null.
     */
    private boolean isTrustedPage(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and falls back to the default key handling only
        // when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 支付宝支付
     */
    Handler mHandler = new Handler() {
        // Null at first and set only for results other than "8000".
        public Intent intent;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    // PayResult parses the raw string from PayTask.pay, and resultStatus chooses
                    // the path: "9000" opens type 6 with order_sn and pay_money as total_fee,
                    // "8000" only shows a toast, and any other status opens type 7 with order_sn.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (resultStatus.equals("9000")) {
                        intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                        intent.putExtra("page_type", 6);
                        intent.putExtra("order_sn", order_sn);
                        intent.putExtra("total_fee", pay_money);
                        MyToast.showToast("支付成功");
                    } else {
                        if (resultStatus.equals("8000")) {
                            MyToast.showToast("支付结果确认中");
                        } else {
                            intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                            intent.putExtra("page_type", 7);
                            intent.putExtra("order_sn", order_sn);
                            MyToast.showToast("支付失败");
                        }
                    }
                    // This screen finishes on every result, including "8000"; any new instance is
                    // started afterwards.
                    finish();
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
