/*
 * Shows the children's recipe web page in a WebView under a header and treats links whose URL
 * starts with "miaoquanjia" as calls from the page to the app. For such a link, the text between
 * "//" and "#" names the call and the text after "#" is a JSON object of arguments. Any other link
 * is loaded again in the same WebView. The "login" call opens the login screen for a result, and
 * onActivityResult reloads the page afterwards. The back key steps back through the web history
 * before it leaves the screen.
 */
package cn.garrotro.quanjia.ui.child;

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
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildNewsActivity extends BaseActivity implements HeaderView.HeaderViewListener{

    private AppContext app;
    private HeaderView header;
    private WebView webView;
    /**
     * The same address is used both to sync cookies and for the first page load.
     */
    private String url = URLs.H5_HOST + "children/foodIndex.html";
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_news);
        app = (AppContext) getApplicationContext();
        header = (HeaderView) findViewById(R.id.header);
        header.setHeaderViewListener(this);
        header.setTitleText("儿童食谱");
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置字符编码
        // Pages always come from the network, while DOM storage, databases and the app cache stay
        // enabled for the page's own scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存，总是从网络加载
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("cjy", "shouldOverrideUrlLoading url = " + url);
                if (url.startsWith("miaoquanjia")) {
                    // A bridge link with no '#' has no arguments, so it is consumed and nothing
                    // else happens.
                    if (url.indexOf('#') < 0) {
                        return true;
                    }
                    String method_name = url.substring(url.indexOf('/') + 2, url.indexOf('#'));
                    TLog.d("cjy", "method name = " + method_name);
                    String pa = url.substring(url.indexOf('#') + 1);
                    TLog.d("cjy", "pa = " + pa);
                    try {
                        JSONObject jobject = new JSONObject(pa);
                        if (method_name.equalsIgnoreCase("login")) {
                            String callback = jobject.getString("callback");
                            // The page's callback is invoked at once, before the login screen
                            // opens; the outcome reaches the page only through the reload in
                            // onActivityResult.
                            webView.loadUrl("javascript:" + callback+"()");
                            Intent intent = new Intent(ChildNewsActivity.this, UserLogin.class);
                            intent.putExtra("from_child", true);
                            startActivityForResult(intent,1);
                        } else if (method_name.equalsIgnoreCase("saveImg")) {
                            // Arguments arrive URL-encoded and are decoded as UTF-8. If a key is
                            // missing, getString throws JSONException, which skips the rest of
                            // that branch.
                            String title = URLDecoder.decode(jobject.getString("title"), "utf8");
                            TLog.d("cjy", "title = " + title);
                            String img_url = URLDecoder.decode(jobject.getString("url"), "utf8");
                            TLog.d("cjy", "img_url = " + img_url);
                        } else if (method_name.equalsIgnoreCase("share")) {
                            String title = URLDecoder.decode(jobject.getString("title"), "utf8");
                            TLog.d("cjy", "title = " + title);
                            String share_url = URLDecoder.decode(jobject.getString("url"), "utf8");
                            TLog.d("cjy", "share_url = " + share_url);
                            String icon = URLDecoder.decode(jobject.getString("icon"), "utf8");
                            TLog.d("cjy", "icon = " + icon);
                            String description = URLDecoder.decode(jobject.getString("description"), "utf8");
                            TLog.d("cjy", "description = " + description);
                            String callback = jobject.getString("callback");
                            webView.loadUrl("javascript:" + callback+"()");
                        } else if (method_name.equalsIgnoreCase("createOrder")) {
                            String commodity_sn = URLDecoder.decode(jobject.getString("commodity_sn"), "utf8");
                            TLog.d("cjy", "commodity_sn = " + commodity_sn);
                            String commodity_amount = URLDecoder.decode(jobject.getString("commodity_amount"), "utf8");
                            TLog.d("cjy", "commodity_amount = " + commodity_amount);
                        } else if (method_name.equalsIgnoreCase("jump")) {
                            // moduleId and pageId are read as ints, so a value that is not a
                            // number throws JSONException.
                            int moduleId = jobject.getInt("moduleId");
                            TLog.d("cjy", "moduleId = " + moduleId);
                            int pageId = jobject.getInt("pageId");
                            TLog.d("cjy", "pageId = " + pageId);
                            String data = URLDecoder.decode(jobject.getString("data"), "utf8");
                            TLog.d("cjy", "data = " + data);
                            Intent intent = new Intent();
                            intent.putExtra("test", data);
                        } else if (method_name.equalsIgnoreCase("notify")) {
                            String title = URLDecoder.decode(jobject.getString("title"), "utf8");
                            TLog.d("cjy", "title = " + title);
                            String pageId = URLDecoder.decode(jobject.getString("pageId"), "utf8");
                            TLog.d("cjy", "pageId = " + pageId);
                        } else if (method_name.equalsIgnoreCase("finishTask")) {
                            String title = URLDecoder.decode(jobject.getString("title"), "utf8");
                            TLog.d("cjy", "title = " + title);
                            String pageId = URLDecoder.decode(jobject.getString("pageId"), "utf8");
                            TLog.d("cjy", "pageId = " + pageId);
                        } else if (method_name.equalsIgnoreCase("browse")) {
                            String brewse_url = URLDecoder.decode(jobject.getString("url"), "utf8");
                            TLog.d("cjy", "brewse_url = " + brewse_url);
                        } else if (method_name.equalsIgnoreCase("show")) {
                            String title = URLDecoder.decode(jobject.getString("title"), "utf8");
                            TLog.d("cjy", "title = " + title);
                            String showNav = URLDecoder.decode(jobject.getString("showNav"), "utf8");
                            TLog.d("cjy", "showNav = " + showNav);
                            String fullScreen = URLDecoder.decode(jobject.getString("fullScreen"), "utf8");
                            TLog.d("cjy", "fullScreen = " + fullScreen);
                        } else if(method_name.equals("back")){
                            if(webView.canGoBack()){
                                webView.goBack();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any SSL error cancels that load rather than continuing with it.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.d("cjy", "url = " + s);
            }
        });
        // Cookies are synced for the start address before the first load, so the page sees the
        // app's session.
        app.synCookies(ChildNewsActivity.this, url);
        webView.loadUrl(url);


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
        // Consumes the back key only while the WebView has history; otherwise the activity handles
        // it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK&& webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TLog.d("cjy", "childNewsActivity onActivityResult");
        // Reloads for any result, including a cancelled login, and ignores the request code.
        webView.reload();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
