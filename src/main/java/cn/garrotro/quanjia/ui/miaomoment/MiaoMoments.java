/*
 * Shows the circle feed web page in a pull-to-refresh WebView and turns links with the miaomore
 * scheme into native actions. onCreate sets up the header, the refresh listener, the reload button
 * and a WebViewClient, then syncs cookies and loads the start page. The client intercepts each
 * navigation. A miaomore link is split into a method name and a URL-encoded JSON payload after
 * '#', then dispatched to login, JavaScript callbacks, title changes, history back, or another
 * activity picked by moduleId and pageId. Any other link loads in the same view. Load errors swap
 * the page for the no-network panel, whose reload button brings it back once the network is up.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MiaoMoments extends BaseFragmentActivity implements DomCallbackListener,HeaderView.HeaderViewListener {
    private Button reload;
    private AppContext app;
    private WebView webView;
    private PullToRefreshWebView refresh_parent;
    private RelativeLayout no_net;
    private HeaderView header;
    /**
     * Start page on the H5 host. It is also the URL whose cookies are synced at startup and after
     * each pull refresh.
     */
    private String url = URLs.H5_HOST + "miaoCircle/index.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miao_moments_activity_layout);
        header = (HeaderView)findViewById(R.id.header);
        header.setBackButtonGone();
        header.setTitleText("妙圈");
        header.setMoreButtonVisible();
        header.setMoreButtonBackground(this, R.drawable.miaomoment_search);
        header.setHeaderViewListener(this);
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        // Pull refresh starts disabled. Only onReceivedError turns it on, and the next intercepted
        // navigation turns it off again.
        refresh_parent.setPullRefreshEnabled(false);
        webView = refresh_parent.getRefreshableView();
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads whatever page the view currently shows, not the start URL.
                webView.loadUrl(webView.getUrl());
                // The refresh is marked complete at once, without waiting for the page to finish
                // loading.
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
                // app is read only when a pull happens, which is after onCreate has assigned it
                // below.
                app.synCookies(MiaoMoments.this,url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });

        // Must be assigned before the network checks in the reload button and the startup check
        // below.
        app = (AppContext)getApplicationContext();
        no_net = (RelativeLayout)findViewById(R.id.no_net);
        reload = (Button)findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while offline, so the no-network panel stays up until a tap finds a
                // connection.
                if(app.isNetworkConnected()){
                    no_net.setVisibility(View.GONE);
                    refresh_parent.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                }
            }
        });
        // When offline at startup, only the visibility changes; the start page is still requested
        // at the end of onCreate.
        if(!app.isNetworkConnected()){
            refresh_parent.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    	webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                refresh_parent.setPullRefreshEnabled(false);
                Log.d("cjy", "shouldOverrideUrlLoading url = " +url);
                // A miaomore link without '#' has no payload, so it is dropped without loading
                // anything.
                if(url.startsWith("miaomore")){
                    if(url.indexOf('#') < 0){
                        return true;
                    }
                    String method_name = url.substring(url.indexOf('/')+2,url.indexOf('#'));
                    TLog.d("cjy","method name = " + method_name);
                    // The payload is everything after the first '#'. In the example above it is
                    // "%7B%7D", which decodes to "{}".
                    String params = url.substring(url.indexOf('#')+1);
                    TLog.d("cjy","params = " + params);
                    try {
                        // The whole payload is URL-decoded once here, and most string fields below
                        // are decoded a second time after extraction.
                        params = URLDecoder.decode(params,"utf8");
                        TLog.d("cjy","params = " + params);
                        // Malformed JSON, or a missing key read with getString or getInt below,
                        // throws JSONException. That exception skips the rest of the branch, and
                        // the link is still consumed.
                        JSONObject jobject = new JSONObject(params);
                        // Method names are compared case-insensitively, except "back" further
                        // down, which needs an exact match.
                        if(method_name.equalsIgnoreCase("login")){
                            Intent intent = new Intent(MiaoMoments.this,UserLogin.class);
                            MiaoMoments.this.startActivity(intent);
                        }else if(method_name.equalsIgnoreCase("image")){//查看大图
                            // max is only decoded and logged. The native side then runs the page's
                            // callback.
                            String max = jobject.getString("max");
                            max = URLDecoder.decode(max,"utf8");
                            TLog.d("cjy","max = " + max);
                            String callback  = jobject.getString("callback");
                            callback = URLDecoder.decode(callback,"utf8");
                            TLog.d("cjy","callback = " +callback);
                            // The callback is called as a global script function with no
                            // arguments; for example, callback "done" becomes "javascript:done()".
                            webView.loadUrl("javascript:" + callback + "()");
                        }else if(method_name.equalsIgnoreCase("share")){//分享
                            String title = jobject.getString("title");
                            title = URLDecoder.decode(title,"utf8");
                            TLog.d("cjy","title = " +title);
                            String share_url = jobject.getString("url");
                            share_url = URLDecoder.decode(share_url,"utf8");
                            TLog.d("cjy","share_url = " +share_url);
                            String icon = jobject.getString("icon");
                            icon = URLDecoder.decode(icon,"utf8");
                            TLog.d("cjy","icon = " +icon);
                            String description = jobject.getString("description");
                            description = URLDecoder.decode(description,"utf8");
                            TLog.d("cjy","description = " +description);
                            // TODO: 分享调用
                            String callback = jobject.getString("callback");
                            // The share fields are read and logged, and the callback is run
                            // without the extra decode the image branch applies.
                            webView.loadUrl("javascript:" + callback + "()");
                        }else if(method_name.equalsIgnoreCase("createOrder")){
                            String commodity_sn = jobject.getString("commodity_sn");
                            commodity_sn = URLDecoder.decode(commodity_sn,"utf8");
                            TLog.d("cjy","commodity_sn = " +commodity_sn);
                            String commodity_amount = jobject.getString("commodity_amount");
                            commodity_amount = URLDecoder.decode(commodity_amount,"utf8");
                            TLog.d("cjy","commodity_amount = " +commodity_amount);
                        }else if(method_name.equalsIgnoreCase("jump")){
                            // jump routes on the moduleId and pageId pair. A pair that matches
                            // none of the branches below starts nothing.
                            int moduleId = jobject.getInt("moduleId");
                            TLog.d("cjy","moduleId = " + moduleId);
                            int pageId = jobject.getInt("pageId");
                            TLog.d("cjy","pageId = " + pageId);
                            // The nested params object carries the route's own fields, such as
                            // url, idFlag or circle_id.
                            JSONObject json = jobject.getJSONObject("params");
                            Intent intent = new Intent();
                            //资讯详情
                            if(moduleId == 23 && pageId==3){
                                intent.putExtra("url",json.getString("url"));
                                intent.putExtra("content_id",json.getInt("idFlag"));
                                intent.setClass(MiaoMoments.this, MiaoNewsDetailActivity.class);
                                startActivity(intent);
                            }
                            //妙圈话题详情
                            else if(moduleId==14 && pageId==6){
                                String c_url = json.getString("url");
                                intent.putExtra("url", c_url);
                                // content_id is taken from the text between the first '=' and the
                                // next '&', or the end of the URL. For
                                // "articleDetails.html?id=42&x=1" that text is "42".
                                if(c_url.contains("articleDetails.html")) {
                                    int idStart = c_url.indexOf("=") + 1;
                                    int idEnd = c_url.indexOf("&", idStart);
                                    try {
                                        intent.putExtra("content_id", Integer.parseInt(c_url.substring(idStart, idEnd < 0 ? c_url.length() : idEnd)));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                intent.setClass(MiaoMoments.this,MiaoMomentTopicDetailActivity.class);
                                startActivity(intent);
                            }
                            //圈子详情
                            else if(moduleId==14 && pageId==5){
                                intent.putExtra("url",json.getString("url"));
                                // circle_id arrives as a string and is parsed to an int for the
                                // cid extra.
                                intent.putExtra("cid",Integer.parseInt(json.getString("circle_id")));
                                intent.setClass(MiaoMoments.this,MomentDetailActivity.class);
                                startActivity(intent);
                            }
                            //服务详情
                            else if(moduleId==14 && pageId==7){
                                intent.putExtra("url",json.getString("url"));
                                intent.putExtra("type", "classify");
                                intent.setClass(MiaoMoments.this,MiaoServiceDetailActivity.class);
                                startActivity(intent);
                            }
                            //妙圈首页
                            else if(moduleId==14 && pageId==1){
                                // Starts another instance of this same activity on top of the
                                // current one.
                                intent.setClass(MiaoMoments.this,MiaoMoments.class);
                                startActivity(intent);
                            }
                            //商品详情
                            else if(moduleId==15 && pageId==2){
                                intent.putExtra("buy_url",json.getString("url"));
                                intent.putExtra("page_type", 8);
                                intent.setClass(MiaoMoments.this,WebviewActivity.class);
                                startActivity(intent);
                            }
                            //资讯---标签跳转
                            else if(moduleId==23 && pageId==4){
                                intent.putExtra("url",json.getString("url"));
                                intent.setClass(MiaoMoments.this, MiaoServiceDetailActivity.class);
                                startActivity(intent);
                            }

                        }else if(method_name.equalsIgnoreCase("notify")){
                            String title = jobject.getString("title");
                            title = URLDecoder.decode(title,"utf8");
                            TLog.d("cjy","title = " +title);
                            String description = jobject.getString("description");
                            description = URLDecoder.decode(description,"utf8");
                            TLog.d("cjy","description = " +description);
                        }else if(method_name.equalsIgnoreCase("browse")){
                            String brewse_url = jobject.getString("url");
                            brewse_url = URLDecoder.decode(brewse_url,"utf8");
                            TLog.d("cjy","brewse_url = " +brewse_url);
                        }else if(method_name.equalsIgnoreCase("show")){
                            String title = jobject.getString("title");
                            title = URLDecoder.decode(title,"utf8");
                            TLog.d("cjy","title = " +title);
                            // Copies the page-supplied title into the native header.
                            header.setTitleText(title);
                        }else if(method_name.equals("back")) {
                            // Steps back in page history; does nothing when there is none.
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Ordinary links load in this view. Returning true afterwards tells the
                    // WebView the app has already handled the navigation.
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();// 拒绝无效证书
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                TLog.d("cjy","webview load url failed:" + "errorcode = " + errorCode +"\n" + " and description = " +description + "\n" + " and failingUrl = " + failingUrl);
                // Pull refresh is enabled here, but the whole refresh container is hidden behind
                // the no-network panel until the reload button shows it again.
                refresh_parent.setPullRefreshEnabled(true);
                no_net.setVisibility(View.VISIBLE);
                refresh_parent.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("cjy","url = " + url);

                Log.d("cjy","onPageFinished");
            }
        });
        // Cookies for the start URL are synced both before and after the initial load request.
        app.synCookies(this,url);
        webView.loadUrl(url);
        app.synCookies(this,url);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks page history first; the activity handles the key normally only when
        // there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Neither listener callback does anything in this activity.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {

    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {

    }

    @Override
    public void moreClickListener() {
        // The header's more button, shown with a search icon in onCreate, opens MMActSearch.
        Intent intent = new Intent();
        intent.setClass(this,MMActSearch.class);
        startActivity(intent);
    }

    @Override
    public void pressBackListener() {

    }

    /**封装跳转**/
    public void navigatorTo(String activityName, Intent intent){
        // Resolves the activity by its fully qualified class name. An unknown name prints the
        // stack trace and starts nothing.
        try {
            Class <?> clazz = Class.forName(activityName);
            if(clazz != null){
                intent.setClass(this,clazz);
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
