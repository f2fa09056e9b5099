/*
 * Loads one health report detail for an elder and shows its date and text. onCreate settles the
 * report date, either from the extras or as yesterday, and builds the screen through the hooks
 * getLayoutId and getTitleText. getDetail then sends one GET whose tag and report_type also come
 * from hooks, so a subclass changes only these four methods to show another kind of report.
 * onDataChanged fills the date and content labels, falling back to the requested date or a
 * no-report text.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 老人作息日报详情（v1/elder/report/detail, report_type=1）。
 * Extras: device_no, currentId, time(报告日期), readId(未读时传，服务端据此标为已读),
 * isReadYesterDay(没有 time 时查看昨日日报)。
 */
public class FamilyHealthReportDateDetailActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        DomCallbackListener {

    /**
     * Protected so that subclasses can reach the application object.
     */
    protected AppContext app;
    private ProgressDialog loading;
    private TextView report_date, report_content;
    private String device_no, currentId, time, readId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks are called during onCreate; the overrides here and in the monthly subclass
        // return constants and need no instance state.
        setContentView(getLayoutId());
        app = (AppContext) getApplication();
        Intent intent = getIntent();
        device_no = intent.getStringExtra("device_no");
        currentId = intent.getStringExtra("currentId");
        readId = intent.getStringExtra("readId");
        time = intent.getStringExtra("time");
        // Yesterday is used only when no time was passed and the flag is true. Otherwise time can
        // stay null or empty, and the date label is then blank.
        if (TextUtils.isEmpty(time) && intent.getBooleanExtra("isReadYesterDay", false)) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            time = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText(getTitleText());
        mHeaderView.setHeaderViewListener(this);
        report_date = (TextView) findViewById(R.id.report_date);
        report_content = (TextView) findViewById(R.id.report_content);
        // The label is filled before the request so a date is visible while loading; the answer
        // may replace it.
        report_date.setText(time);
        loading = GeneralUtils.getLoadingDialog(this);

        if (app.isNetworkConnected()) {
            loading.show();
            getDetail();
        } else {
            Util.toastS(this, "网络连接错误");
        }
    }

    protected int getLayoutId() {
        return R.layout.healthreport_date;
    }

    protected String getTitleText() {
        return "作息日报";
    }

    protected int getReportType() {
        return 1;
    }

    protected String getTag() {
        return Action.HEALTH_REPORT_DAY_DETAIL;
    }

    private void getDetail() {
        RequestHelper helper = new CareOldRequestHelper(this, getTag());
        helper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", app.getLoginInfo().getToken());
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("elder_profile_id", currentId);
            put("device_no", device_no);
            put("report_type", getReportType());
            put("report_date", time);
            // The "id" key is left out entirely when readId is null or empty.
            if (!TextUtils.isEmpty(readId)) {
                put("id", readId);
            }
        }};
        helper.sendGETRequest(URLs.GETREPORTDETAIL_URL, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        loading.dismiss();
        try {
            JSONObject json = new JSONObject("" + data);
            if (json.optInt("status") == 200) {
                JSONObject obj = json.optJSONObject("data");
                if (obj != null) {
                    // If the answer has no report_date, the date that was requested stays on
                    // screen.
                    report_date.setText(obj.optString("report_date", time));
                    report_content.setText(obj.optString("content"));
                } else {
                    // A 200 answer with no data object shows the placeholder text instead of
                    // leaving the content blank.
                    report_content.setText("暂无报告");
                }
            } else {
                Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        loading.dismiss();
        Util.toastS(this, errorMessage);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
