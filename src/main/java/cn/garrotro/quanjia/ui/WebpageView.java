package cn.garrotro.quanjia.ui;

import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * Plain web page (extras "http", "title") opened from system messages and the slimming plan: the
 * same web screen as EventWebViewActivity in the webpage_view layout.
 */
public class WebpageView extends EventWebViewActivity {

    /**
     * Only the layout differs from the parent screen. Both headerView and webview are bound from
     * webpage_view's own ids.
     */
    @Override
    protected void setContent() {
        setContentView(R.layout.webpage_view);
        headerView = (HeaderView) findViewById(R.id.web_headview);
        webview = (WebView) findViewById(R.id.webview);
    }
}
