/*
 * Shows a news web page, whose URL comes from the launching intent's "url" extra, in a
 * pull-to-refresh WebView with a no-network panel and a reload button. The header and no-network
 * views are handed to the refresh container before the page loads. Back, from either the hardware
 * key or the header, walks page history before leaving, and the more button opens the news
 * settings page.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MiaoNewsActivity extends BaseActivity implements HeaderView.HeaderViewListener {
    private WebView webView;
    private RelativeLayout no_net;
    private Button reload;
    private String url;
    private PullToRefreshWebView refresh_parent;
    private HeaderView header;
    private AppContext app;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miao_moments_activity_layout);
        app = (AppContext)getApplicationContext();
        user = app.getLoginInfo();
        header = (HeaderView)findViewById(R.id.header);
        header.setHeaderViewListener(this);
        header.setMoreButtonVisible();
        header.setTitleText("资讯");
        header.setMoreButtonBackground(this, R.drawable.news_setting);
        // Null when the launching intent has no "url" extra; the value is passed to loadUrl at the
        // end of onCreate.
        url = getIntent().getStringExtra("url");
        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setPullRefreshEnabled(false);
        refresh_parent.setHeaderview(header);
        no_net = (RelativeLayout)findViewById(R.id.no_net);
        // The refresh container gets the no-network view as well as the header.
        refresh_parent.setNoNetView(no_net);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the current page and marks the refresh done at once. No cookie sync
                // happens here.
                webView.loadUrl(webView.getUrl());
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });
        // Fetched after the refresh listener is registered. That listener reads webView only when
        // a pull happens, and pulling is disabled above.
        webView = refresh_parent.getRefreshableView();
        reload = (Button)findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping reload while offline leaves the panel in place.
                if(app.isNetworkConnected()){
                    no_net.setVisibility(View.GONE);
                    refresh_parent.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                }
            }
        });
        // Being offline only changes visibility; the page is still requested on the next line.
        if(!app.isNetworkConnected()){
            refresh_parent.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void moreClickListener() {
        // The settings activity receives the NEWS_SETTING address as its "url" extra.
        Intent intent = new Intent(this,MiaoNewSettingActivity.class);
        intent.putExtra("url",URLs.NEWS_SETTING);
        startActivity(intent);
    }

    @Override
    public void pressBackListener() {
        // The header back button goes back in page history while possible, and otherwise closes
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
