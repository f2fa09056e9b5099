/*
 * Shows the online registration page in a WebView wrapped in a pull-to-refresh container with
 * pulling turned off. A custom WebViewClient keeps every navigation inside this view. Links
 * starting with "miaomore" are not loaded but read as commands from the page: the command name
 * sits between "//" and "#", and URL-encoded JSON parameters follow "#". Those commands can set
 * the header title, step back in history or open UserLogin. The header back button and the
 * hardware back key both walk the WebView history before the activity closes.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RegisteringWebviewActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    private HeaderView mHeaderView;
    private PullToRefreshWebView refresh_parent;
    private AppContext app;
    private WebView webView;
    /**
     * Start page, loaded in onCreate and again by the refresh listener.
     */
    private String url = "https://wy.guahao.com/fastorder/hospital";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) this.getApplication();
        setContentView(R.layout.activity_webviewt);
        mHeaderView = (HeaderView) this.findViewById(R.id.headview);
        mHeaderView.setTitleText("挂号服务");
        mHeaderView.setHeaderViewListener(this);
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        // Pull-down is off, so the refresh listener below runs only if refreshing is enabled
        // elsewhere.
        refresh_parent.setPullRefreshEnabled(false);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                webView.loadUrl(url);
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf =  new SimpleDateFormat("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
        webView = refresh_parent.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        TLog.e("hcb===>url", url);
        // Cookies are synced for the start URL before the first loadUrl at the end of onCreate.
        app.synCookies(this, url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("cjy","shouldOverrideUrlLoading url = " + url);
                if (url.startsWith("miaomore")) {
                    int hashIndex = url.indexOf('#');
                    String method_name = url.substring(url.indexOf('/') + 2, hashIndex < 0 ? url.length() : hashIndex);
                    TLog.d("cjy","method name = " + method_name);

                    String pa = hashIndex < 0 ? "{}" : url.substring(hashIndex + 1);
                    TLog.d("cjy","pa = " + pa);
                    try {
                        // A decode or JSON error is caught and logged, and no command runs.
                        JSONObject jobject = new JSONObject(URLDecoder.decode(pa, "utf8"));
                        TLog.e("hcb===>jobject", jobject.toString());
                        // "show" is matched ignoring case, while "back" and "login" must match
                        // exactly; an unknown name does nothing.
                        if (method_name.equalsIgnoreCase("show")) {
                            String title = jobject.optString("title");
                            mHeaderView.setTitleText(title);
                        } else if (method_name.equals("back")) {
                            if (webView.canGoBack())
                                webView.goBack();
                        } else if (method_name.equals("login")) {
                            Intent intent = new Intent(RegisteringWebviewActivity.this, UserLogin.class);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ordinary links load in this same view, and returning true for every URL
                    // keeps the system from opening them elsewhere.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("cjy","url = " + url);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // Goes back in page history first, and closes the screen only when there is none.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
