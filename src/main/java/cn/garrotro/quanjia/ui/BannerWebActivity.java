package cn.garrotro.quanjia.ui;

import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * Banner target page (extras "http", "title"): the same web screen as EventWebViewActivity in the
 * banner_web_activity layout.
 */
public class BannerWebActivity extends EventWebViewActivity {

    @Override
    protected void setContent() {
        // EventWebViewActivity.onCreate calls this before using headerView and webview, so both
        // must be set here.
        setContentView(R.layout.banner_web_activity);
        headerView = (HeaderView) findViewById(R.id.web_headview);
        webview = (WebView) findViewById(R.id.webview);
    }
}
