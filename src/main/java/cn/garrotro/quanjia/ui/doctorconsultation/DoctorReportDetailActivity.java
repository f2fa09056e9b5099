/*
 * Shows the report interpretation screen. It inflates chunyu_report_detail, sets the HeaderView
 * title, and listens to the header so that back closes the activity while the more control does
 * nothing.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.os.Bundle;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * Description 解读报告
 */
public class DoctorReportDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener {
    private HeaderView headview;
    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chunyu_report_detail);
        app = (AppContext) getApplication();
        initView();
    }

    private void initView() {
        // Must run after setContentView, since the header is looked up in that layout.
        headview = (HeaderView) findViewById(R.id.headview);
        headview.setTitleText("解读报告");
        headview.setHeaderViewListener(this);

    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
