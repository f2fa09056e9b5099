/*
 * Shows the terms-of-service string under a "服务条款" header, and the header's back button closes the
 * screen.
 */
package cn.garrotro.quanjia.ui.login;

import android.os.Bundle;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 服务条款: shows the terms of service text (string app_termOfServiceContent).
 */
public class Clause extends BaseActivity implements HeaderView.HeaderViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clause);
        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("服务条款");
        headerView.setHeaderViewListener(this);
        ((TextView) findViewById(R.id.tv_clause)).setText(R.string.app_termOfServiceContent);
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * This screen has no header "more" action, so the callback does nothing.
     */
    @Override
    public void moreClickListener() {
    }
}
