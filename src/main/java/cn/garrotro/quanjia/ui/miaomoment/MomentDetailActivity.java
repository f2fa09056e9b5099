/*
 * Shows a circle's moment page from the "url" extra in a pull-to-refresh WebView, with a "发表话题"
 * header action. When the user is logged in, the action opens PublishTopicActivity on a sendTopic
 * page built from URLs.H5_HOST and the cid extra; otherwise it opens UserLogin. Opening the
 * publish page sets isPublish, and from then on onResume reloads the WebView so a new topic can
 * appear. Both back paths walk WebView history before finishing.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 动态详情页面
 */
public class MomentDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    private HeaderView header;
    private WebView webView;
    private String url;
    private PullToRefreshWebView refresh_parent;
    private AppContext app;
    /**
     * Defaults to 0 when the extra is absent; sent as circle_id, e.g. cid 12 gives
     * "…sendTopic.html?circle_id=12".
     */
    private int cid;
    /**
     * Never reset once set, so every onResume after the first publish visit reloads the page.
     */
    private boolean isPublish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miao_moments_activity_layout);
        app = (AppContext) getApplicationContext();
        url = getIntent().getStringExtra("url");
        cid = getIntent().getIntExtra("cid", 0);

        header = (HeaderView) findViewById(R.id.header);
        header.setHeaderViewListener(this);

        header.setRightTextVisible();
        header.setRightText("发表话题");
        header.setRightTextColor(getResources().getColor(R.color.black));
        header.setHeaderRightTextListener(new HeaderView.HeaderRightTextListener() {
            @Override
            public void rightTextClickListener() {
                Intent intent = new Intent();
                // The login path leaves isPublish unchanged, so returning from UserLogin alone
                // triggers no reload.
                if(app.isLogin()) {
                    intent.setClass(MomentDetailActivity.this, PublishTopicActivity.class);
                    intent.putExtra("url", URLs.H5_HOST + "miaoCircle/sendTopic.html?circle_id=" + cid);
                    isPublish = true;
                }else {
                    intent.setClass(MomentDetailActivity.this, UserLogin.class);
                }
                startActivity(intent);
            }
        });

        refresh_parent = (PullToRefreshWebView) findViewById(R.id.refresh_parent);
        refresh_parent.setHeaderview(header);
        refresh_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page currently shown, not necessarily the starting url. Completion
                // is signalled immediately rather than when loading ends.
                webView.loadUrl(webView.getUrl());
                refresh_parent.onPullDownRefreshComplete();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                refresh_parent.setLastUpdatedLabel(sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });

        webView = refresh_parent.getRefreshableView();
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume after onCreate, isPublish is still false, so the initial loadUrl
        // is not followed by a second load.
        if(isPublish) {
            webView.reload();
        }
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops WebView history first and only falls through to the default close once
        // no history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
