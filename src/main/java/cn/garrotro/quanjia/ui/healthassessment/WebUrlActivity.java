/*
 * Shows a web page in a WebView, titled from the "disease" extra and starting at the "http" extra,
 * or a bundled error page when there is no network. initview sets up the WebView, its two
 * JavaScript bridges and its clients, then loads the first page. MyWebViewClient takes over every
 * link click: it shows the loading dialog, applies the stored cookie and reloads through the same
 * network check. The ishuoqu and islunxun flags are shared by link handling, page completion, back
 * handling and the polling loop in foreachUserNotice, which reads the page title through the
 * local_obj bridge.
 */
package cn.garrotro.quanjia.ui.healthassessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.UIHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * <h5>健康评估页面</h5>
 */
public class WebUrlActivity extends BaseActivity implements HeaderView.HeaderViewListener {
    private WebView webview;

    /**
     * 页面标题
     */
    private String disease;
    /**
     * Kept so the back-key handler can pass this activity to UIHelper.finish.
     */
    final BaseActivity activity = this;
    private String action_url;
    private String action_http = "";// 要加载的url
    private AppContext appContext;// 全局Context
    /**
     * Set to 1 when a page finishes or a link is followed, and reset to 0 by the polling loop once
     * it has requested the title.
     */
    private int ishuoqu = 0;// 轮询执行条件
    /**
     * The polling loop in foreachUserNotice schedules itself again while this is 1, and both back
     * paths set it to 0 before closing.
     */
    private int islunxun = 1;// 轮询继续循环条件
    /**
     * Links starting with this scheme close the activity instead of loading anything.
     */
    private static final String ANDROID_CALLBACK = "androidcallback://";
    private HeaderView mHeaderView;
    private LoadingDialog loading;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weburl);
        disease = getIntent().getStringExtra("disease");
        appContext = (AppContext) getApplication();

        initview();

    }


    /**
     * Builds a click listener that closes the activity only when url is 1; for any other value the
     * click does nothing.
     */
    private View.OnClickListener Gotherpage(final ImageButton btn, final int url) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (url == 1) {
                    finish();
                }
            }
        };
    }

    @SuppressLint("JavascriptInterface")
    private void initview() {

        // Shown before the first load and again for each followed link; the chrome client
        // dismisses it when progress reaches 100.
        loading = new LoadingDialog(this);
        loading.show();

        action_url = getIntent().getStringExtra("action");
        action_http = getIntent().getStringExtra("http");

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDomStorageEnabled(true);


        // The app-private "database" directory is used as the WebView database path.
        String dir = webview.getContext().getDir("database", Context.MODE_PRIVATE).getPath(); // 设置数据库缓存路径
        webview.getSettings().setDatabasePath(dir);


        // 绑定js接口
        // Below Android 4.2 any page could reach the bridges' public methods by reflection, so
        // they are only added from 4.2 on, where only annotated methods are exposed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        }
        webview.setWebViewClient(new MyWebViewClient());


        mHeaderView = (HeaderView) findViewById(R.id.web_headview);
        mHeaderView.setHeaderViewListener(this);

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Every progress update resets the header to "Loading..." and only progress 100
                // restores the disease title, so a partly loaded page shows the placeholder.
                mHeaderView.setTitleText("Loading...");
                if (progress == 100) {
                    if(loading != null){
                        loading.dismiss();
                    }
                    mHeaderView.setTitleText(disease);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Exposed as "demo": clickOnAndroid runs its check on the main thread through mHandler,
        // matching act against "savecookies" and "clearcookies".
        webview.addJavascriptInterface(new Object() {
            public void clickOnAndroid(final String act, final String tit) {

                mHandler.post(new Runnable() {
                    public void run() {
                        if (act.equals("savecookies")) {
                        } else if (act.equals("clearcookies")) {
                        }
                    }
                });
            }
        }, "demo");
        }

        // The network check decides between the requested address and the bundled err.html asset.
        if ((appContext).isNetworkConnected()) {
            Log.d("test", "action_http====" + action_http);
            webview.loadUrl(action_http);
        } else {
            webview.loadUrl("file:///android_asset/err.html");
        }

    }

    /**
     * Created during construction on the main thread, so runnables posted from the JavaScript
     * bridge run on the UI thread.
     */
    private Handler mHandler = new Handler();


    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/miao/Portrait/";
    /**
     * Static so that the bridge object and the polling handler share it: the page's JavaScript
     * writes it and the header reads it.
     */
    static String titlestr = "";

    final class InJavaScriptLocalObj {
        /**
         * Called from page JavaScript with the inner HTML of the document's first title element;
         * it only stores the text, and the header is updated elsewhere.
         */
        public void showSource(String html) {
            titlestr = html;
        }

    }

    // 轮询首页执行js
    private void foreachUserNotice() {
        // Each message, whatever its what value, runs one poll step and, while islunxun is 1,
        // starts the next cycle, so steps come about once a second; the header is set right after
        // the title request, so it may show the title stored by an earlier call.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ishuoqu == 1) {
                    webview.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('title')[0].innerHTML+'');");

                    mHeaderView.setTitleText(titlestr);
                    ishuoqu = 0;
                }
                if (islunxun == 1) {
                    foreachUserNotice();
                }
            }
        };

        // A background thread sleeps one second and then posts a message; if the sleep is
        // interrupted it sends what = -1, which the handler treats the same way.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Thread.sleep(1000);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is no history does it stop polling
        // and close through UIHelper.finish, and it still passes the key to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                islunxun = 0;
                UIHelper.finish(activity);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    final class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates by itself, so this
            // method decides what loads.
            if (url.startsWith(ANDROID_CALLBACK)) {
                finish();
            } else {
                if ((appContext).isNetworkConnected()) {
                    // Shows the dialog, writes the stored cookie through onLoadResource, then
                    // loads the clicked URL itself.
                    loading.show();
                    onLoadResource(view, url);
                    view.loadUrl(url);
                } else {
                    view.loadUrl("file:///android_asset/err.html");
                }
                // Set on both the online and offline branches so that the next poll step fetches
                // the title.
                ishuoqu = 1;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
			/* 获取webview当前页面的标题 */
            ishuoqu = 1;
            // Passes the first title element's inner HTML to local_obj.showSource; ishuoqu is set
            // just before this so polling refreshes the header too.
            view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('title')[0].innerHTML+'');");
            super.onPageFinished(view, url);
        }
    }

    public void onLoadResource(WebView view, String url) {
        // Reads the "cookie" property through AjaxXml.getString and, when the result is not null,
        // stores it in CookieManager under the "wapcookies" key.
        String cookie = AjaxXml.getString(((AppContext) getApplication()).getProperty("cookie"));
        if (cookie != null) {
            CookieManager.getInstance().setCookie("wapcookies", cookie);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to both statistics SDKs.
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header's back button mirrors the hardware back key: history first, otherwise stop
        // polling and finish.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            islunxun = 0;
            finish();
        }
    }
}
