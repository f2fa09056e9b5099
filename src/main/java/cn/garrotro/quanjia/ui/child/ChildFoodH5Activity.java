/*
 * Shows a web page, taken from the launching intent's "url" extra, inside a pull-to-refresh
 * WebView; back first steps through the page history. Pull refresh is turned off at start, so the
 * refresh listener runs only if it is enabled again. When it runs, it reloads the current page,
 * marks the refresh done with an HH:mm:ss label, and syncs cookies for the launch URL.
 */
package cn.garrotro.quanjia.ui.child;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChildFoodH5Activity extends BaseActivity implements HeaderView.HeaderViewListener {

    private HeaderView header;
    private String url;
    private WebView webView;
    private PullToRefreshWebView refresh_parent;

    private AppContext app ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miao_news);
        app = (AppContext) getApplicationContext();
        url=getIntent().getStringExtra("url");
        header=(HeaderView) findViewById(R.id.header);
        header.setHeaderViewListener(this);
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setPullRefreshEnabled(false);
        refresh_parent.setHeaderview(header);

        webView = refresh_parent.getRefreshableView();
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page now shown, which can differ from the launch URL after the user
                // has followed links.
                webView.loadUrl(webView.getUrl());

                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
                // Cookies are synced for the launch URL, not for the page now shown.
                app.synCookies(ChildFoodH5Activity.this,url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });

        webView.loadUrl(url);

    }
    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header back button steps back through the web history and closes the screen only
        // when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Hardware back works like the header button: it goes back in the history when it can,
        // otherwise the default handling runs, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
