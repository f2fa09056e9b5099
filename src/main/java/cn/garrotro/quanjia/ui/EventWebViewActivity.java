/*
 * Builds a web screen from the intent. setContent provides the header and the WebView; onCreate
 * then fills in the title, enables JavaScript and DOM storage, syncs the app's cookies for the URL
 * and loads it. Link clicks stay in this WebView. The back key and the header's back button both
 * go through goBack, which unwinds page history before leaving.
 */
package cn.garrotro.quanjia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * Shows the page in extra "http" under the title in extra "title", with the app's cookies. Back
 * walks the page history first; opened from the splash ad (isFromAppStart) it then goes home.
 */
public class EventWebViewActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    protected HeaderView headerView;
    protected WebView webview;
    private boolean isFromAppStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fields are used below, so a subclass overriding setContent has to
        // assign both headerView and webview.
        setContent();
        AppContext app = (AppContext) getApplication();
        String url = getIntent().getStringExtra("http");
        isFromAppStart = getIntent().getBooleanExtra("isFromAppStart", false);

        headerView.setTitleText(getIntent().getStringExtra("title"));
        headerView.setHeaderViewListener(this);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Cookies are set before the first loadUrl so that the initial page request already
        // carries them.
        app.synCookies(this, url);
        webview.loadUrl(url);
    }

    /** Sets the layout and looks up its web_headview and webview. */
    protected void setContent() {
        setContentView(R.layout.activity_weburl);
        headerView = (HeaderView) findViewById(R.id.web_headview);
        webview = (WebView) findViewById(R.id.webview);
    }

    private void goBack() {
        if (webview.canGoBack()) {
            webview.goBack();
            return;
        }
        if (isFromAppStart) {
            // With no history left, a screen opened from the splash ad starts HomePage before
            // finishing; otherwise it only finishes.
            startActivity(new Intent(this, HomePage.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // The key is consumed so that the default back handling does not also finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void pressBackListener() {
        goBack();
    }

    @Override
    public void moreClickListener() {
    }
}
