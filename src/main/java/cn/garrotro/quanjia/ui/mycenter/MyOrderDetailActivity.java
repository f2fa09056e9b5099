/*
 * A detail screen that only sets its header title and closes the activity when the header's back
 * action is pressed.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.os.Bundle;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

public class MyOrderDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener {

    private HeaderView headview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        initView();

    }

    private void initView() {
        headview = (HeaderView) findViewById(R.id.headview);
        headview.setTitleText("我的订单详情");
        headview.setHeaderViewListener(this);

    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // Back only finishes the activity; no result is set for the caller.
        finish();

    }
}
