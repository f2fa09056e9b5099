/*
 * Shows an H5 page in the WebView inside a PullToRefreshWebView with pulling turned off; the URL
 * comes from the "url" intent extra. onCreate reads the layout and title fields, so a subclass
 * sets them in its constructor to reuse the screen with other content. Both the hardware back key
 * and the header back button walk back through the WebView history before leaving.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

/**
 * 资讯设置：加载 H5 设置页（extra url = URLs.NEWS_SETTING），页面跳转走 PullToRefreshWebView 的 miaomore:// 桥。
 * PublishTopicActivity 用同一套，只换布局和标题。
 */
public class MiaoNewSettingActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    private WebView webView;
    /**
     * Protected and non-final so a subclass constructor can replace it; it must be set before
     * onCreate runs.
     */
    protected int layout = R.layout.activity_miao_news_settings;
    protected String title = "资讯设置";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        String url = getIntent().getStringExtra("url");
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitleText(title);
        header.setHeaderViewListener(this);
        PullToRefreshWebView refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setPullRefreshEnabled(false);
        refresh_parent.setHeaderview(header);
        webView = refresh_parent.getRefreshableView();
        ((AppContext) getApplicationContext()).synCookies(this, url);
        // The cookies are synced before the load starts.
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only pops WebView history. When there is no history left, the key goes to the
        // superclass handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        // Follows the same rule as onKeyDown, but calls finish directly once the history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
