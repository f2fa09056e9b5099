/*
 * Shows a user's blood glucose history in a table fragment or a chart fragment, switching between
 * them with two header links. It sends one GET request with the token, a profile id and a period.
 * It keeps the returned JSON array in dataJSONArray, then tells the registered table and chart
 * listeners to refresh for mSelectedDays. The radio group changes the day window (7, 30 or 90) and
 * refreshes both listeners from the stored array without sending a new request. Fragments call
 * getDataMap to group that array by day. setRefreshTableDataListener must be called before a
 * response or radio change arrives, since that listener is invoked without a null check.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a table view and a chart view of blood glucose history, fetches the history once and lets
 * both fragments pull the same parsed data through getDataMap, getDataJsonArray and getSelectedDays.
 */
public class BloodGlucoseHistoryActivity extends BaseFragmentActivity implements View.OnClickListener,
        HeaderView.HeaderViewListener, DomCallbackListener {
    /**
     * Application context used for the network check and for the login token and profile id.
     */
    private AppContext app;
    private HeaderView mHeaderView;

    private TextView tv_history_table;
    private TextView tv_history_chart;
    private RadioGroup radiogroup;
    private RadioButton tv_type_week, tv_type_month, tv_type_three_month;
    /**
     * 0 while the table fragment is showing and 1 while the chart is showing; onClick sets it and
     * setFragmenShow reads it.
     */
    private int HISTORY_SHOW_TYPE = 0;

    /**
     * Sent as the "period" request parameter. It starts at "month_3" while the week button is
     * checked and mSelectedDays is 7, so the first request fetches 90 days and only the last 7 are
     * shown.
     */
    private String timeInterval = "month_3";

    private FragmentManager fragmentManager;
    private BloodGlucoseTableFragment mBloodGlucoseTableFragment;
    private BloodGlucoseChartFragment mBloodGlucoseChartFragment;
    private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;


    private HashMap<String, ArrayList<HealthRecord>> weekData = new HashMap<>();
    private HashMap<String, ArrayList<HealthRecord>> mounthData = new HashMap<>();
    private HashMap<String, ArrayList<HealthRecord>> mounth3Data = new HashMap<>();
    /**
     * Day window passed to both listeners after each response and returned by getSelectedDays; it
     * only ever holds 7, 30 or 90.
     */
    private int mSelectedDays = 7;
    /**
     * Profile id taken from the "old_id" intent extra; when it is absent or empty, the logged-in
     * profile id is sent instead.
     */
    private String old_id = "";
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bloodglucose_history);
        fragmentManager = getSupportFragmentManager();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        loading = GeneralUtils.getLoadingDialog(this);
        app = (AppContext) getApplicationContext();
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setHeaderViewListener(this);
        mHeaderView.setTitleText("血糖历史记录");
        tv_history_chart = (TextView) findViewById(R.id.tv_history_chart);
        tv_history_table = (TextView) findViewById(R.id.tv_history_table);
        tv_history_chart.setOnClickListener(this);
        tv_history_table.setOnClickListener(this);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        tv_type_week = (RadioButton) findViewById(R.id.tv_type_week);
        tv_type_month = (RadioButton) findViewById(R.id.tv_type_month);
        tv_type_three_month = (RadioButton) findViewById(R.id.tv_type_three_month);
        // The week button is checked before the listener is attached, so this initial check
        // triggers no refresh.
        tv_type_week.setChecked(true);
        // Each choice updates timeInterval and the window and re-filters data already held; the
        // chart listener is guarded because the chart fragment is only created the first time it
        // is shown.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tv_type_week:
                        timeInterval = "week";
                        mRefreshTableDataListener.refreshTableData(7);
                        if (mRefreshChartDataListener != null) {
                            mRefreshChartDataListener.refreshChartData(7);
                        }
                        mSelectedDays = 7;
                        break;
                    case R.id.tv_type_month:
                        timeInterval = "month";
                        mRefreshTableDataListener.refreshTableData(30);
                        if (mRefreshChartDataListener != null) {
                            mRefreshChartDataListener.refreshChartData(30);
                        }
                        mSelectedDays = 30;
                        break;
                    case R.id.tv_type_three_month:
                        timeInterval = "month_3";
                        mRefreshTableDataListener.refreshTableData(90);
                        if (mRefreshChartDataListener != null) {
                            mRefreshChartDataListener.refreshChartData(90);
                        }
                        mSelectedDays = 90;
                        break;
                    default:
                        break;
                }
            }
        });
        old_id = getIntent().getStringExtra("old_id");
        // Adds the table fragment at startup, so the table is the first view.
        showFragment(1);
    }

    /**
     * 历史记录页面刷新数据
     *
     * @Method: initData
     * @Return: void
     */
    public void initData() {
        // Resets timeInterval to "month_3" on every load, including reloads from onActivityResult,
        // so the full 90 days is fetched whatever window is selected; mSelectedDays then narrows
        // what is displayed.
        if (app.isNetworkConnected()) {
            loading.show();
            timeInterval = "month_3";
            getBGlucoseHistory("get_bglucose_History", timeInterval);
        } else {
            Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT)
                    .show();

        }

    }

    //定义刷新图表数据接口
    public interface RefreshTableDataListener {
        public void refreshTableData(int days);
    }

    public interface RefreshChartDataListener {
        public void refreshChartData(int days);
    }

    private RefreshTableDataListener mRefreshTableDataListener;
    private RefreshChartDataListener mRefreshChartDataListener;

    public void setRefreshTableDataListener(RefreshTableDataListener refreshTableDataListener) {
        mRefreshTableDataListener = refreshTableDataListener;
    }

    public void setRefreshChartDataListener(RefreshChartDataListener refreshChartDataListener) {
        mRefreshChartDataListener = refreshChartDataListener;
    }

    /**
     * Looks fragments up by tag first, so instances the FragmentManager re-attached after
     * recreation are reused rather than added a second time. It hides both, then shows or adds the
     * requested one (1 table, 2 chart); any other index leaves both hidden.
     */
    public void showFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mBloodGlucoseTableFragment == null) {
            mBloodGlucoseTableFragment = (BloodGlucoseTableFragment) fragmentManager.findFragmentByTag("table");
        }
        if (mBloodGlucoseChartFragment == null) {
            mBloodGlucoseChartFragment = (BloodGlucoseChartFragment) fragmentManager.findFragmentByTag("chart");
        }
        hideFragments(ft);

        switch (index) {
            case 1:
                if (mBloodGlucoseTableFragment != null) {
                    ft.show(mBloodGlucoseTableFragment);
                } else {
                    mBloodGlucoseTableFragment = new BloodGlucoseTableFragment();
                    ft.add(R.id.content, mBloodGlucoseTableFragment, "table");
                }
                break;
            case 2:
                if (mBloodGlucoseChartFragment != null) {
                    ft.show(mBloodGlucoseChartFragment);
                } else {
                    mBloodGlucoseChartFragment = new BloodGlucoseChartFragment();
                    ft.add(R.id.content, mBloodGlucoseChartFragment, "chart");
                }
                break;
            default:
                break;
        }

        ft.commit();
    }

    /**
     * 隐藏fragment
     *
     * @param ft
     */
    public void hideFragments(FragmentTransaction ft) {
        if (mBloodGlucoseTableFragment != null) {
            ft.hide(mBloodGlucoseTableFragment);
        }
        if (mBloodGlucoseChartFragment != null) {
            ft.hide(mBloodGlucoseChartFragment);
        }
    }

    /**
     * Only the link to the other view stays visible: while the table shows, only the chart link is
     * visible, and the reverse.
     */
    public void setFragmenShow() {
        switch (HISTORY_SHOW_TYPE) {
            case 0:
                showFragment(1);
                tv_history_table.setVisibility(View.GONE);
                tv_history_chart.setVisibility(View.VISIBLE);
                break;
            case 1:
                showFragment(2);
                tv_history_table.setVisibility(View.VISIBLE);
                tv_history_chart.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from a started activity triggers a full reload.
        if (resultCode == 1) {
            initData();
        }

    }

    private JSONArray dataJSONArray;

    /**
     * 获取血糖历史
     */
    private void getBGlucoseHistory(String action, String timeInterval) {
        // A new helper is built per request, and this anonymous listener handles its callbacks in
        // place of the activity's own onDataChanged and onError, which behave the same apart from
        // the log line.
        mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(this, action);
        mBloodGlucoseRequestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (thread_tag.equals("get_bglucose_History")) {
                    resetData("" + data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.i("test", "errorCode====" + errorCode);
                if (loading != null) {
                    loading.dismiss();
                }
                Util.toastS(BloodGlucoseHistoryActivity.this, errorMessage);
            }
        });
        // The anonymous HashMap subclass fills itself at construction; "period" comes from the
        // timeInterval parameter, which shadows the field.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("token", app.getLoginInfo().getToken());
                // TextUtils.isEmpty treats both a missing extra (null) and an empty string as no
                // old_id.
                if (TextUtils.isEmpty(old_id)) {
                    put("profile_id", "" + app.getLoginInfo().getProfile_id());
                } else {
                    put("profile_id", "" + old_id);
                }
                put("period", timeInterval);
            }
        };
        mBloodGlucoseRequestHelper.sendGETRequest(URLs.ACTION_GETBGLUCOSE_HISTORY, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_history_chart:
                HISTORY_SHOW_TYPE = 1;
                setFragmenShow();
                break;
            case R.id.tv_history_table:
                HISTORY_SHOW_TYPE = 0;
                setFragmenShow();
                break;
            default:
                break;
        }
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * Callers pass "" + data, so a null response arrives as the text "null"; JSONObject rejects
     * it, and the exception is only printed with no message shown.
     */
    public void resetData(String data) {
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.optInt("status") == 200) {
                    JSONArray array = json.optJSONArray("data");
                    // A missing or empty array keeps the previous dataJSONArray and skips the
                    // refresh, so the fragments keep their earlier data.
                    if (array != null && array.length() != 0) {
                        dataJSONArray = array;
                        Log.i("test", "refreshTableData=1==");
                        mRefreshTableDataListener.refreshTableData(mSelectedDays);
                        if (mRefreshChartDataListener != null) {
                            mRefreshChartDataListener.refreshChartData(mSelectedDays);
                        }
                    }
                } else {
                    // A non-200 status shows the server's "msg", falling back to the generic
                    // unknown-error string.
                    Util.toastS(BloodGlucoseHistoryActivity.this, json.optString("msg", getString(R.string.unknow_error)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Util.toastS(BloodGlucoseHistoryActivity.this, R.string.load_failed);
        }

    }

    /**
     * Groups records by day: one key per date from TimeUtil.getDateList(days), each with the list
     * of records whose formatted measure_time equals that date. Days without records get an empty
     * list; with no stored data the map is empty. Every record is scanned once per day, so 90 days
     * and 200 records means 18000 comparisons.
     */
    public HashMap<String, ArrayList<HealthRecord>> groupRecordsByDay(int days) {
        ArrayList<String> list = TimeUtil.getDateList(days);
        HashMap<String, ArrayList<HealthRecord>> data = new HashMap<>();
        if (dataJSONArray != null && dataJSONArray.length() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String timeItemStr = list.get(i);
                ArrayList<HealthRecord> dataItem = new ArrayList<>();
                for (int j = 0; j < dataJSONArray.length(); j++) {
                    JSONObject obj = dataJSONArray.optJSONObject(j);
                    // measure_time must be a numeric timestamp string; a missing or non-numeric
                    // value makes Long.parseLong throw NumberFormatException, which is not caught
                    // here. A record is grouped only when TimeUtil.getDate yields exactly the same
                    // text as an entry of TimeUtil.getDateList.
                    String measure_time = TimeUtil.getDate(Long.parseLong(obj.optString("measure_time")), true);

                    if (timeItemStr.equals(measure_time)) {
                        final HealthRecord healthRecord = new HealthRecord();
                        healthRecord.setTime(measure_time);
                        healthRecord.setValue(obj.optString("value"));
                        healthRecord.setCode(obj.optString("period"));
                        healthRecord.setParamLogId(obj.optString("id"));
                        healthRecord.setState(obj.optInt("state"));
                        dataItem.add(healthRecord);
                    }
                }
                // Days without matches still get a key with an empty list, so the map has one
                // entry per listed day.
                data.put(timeItemStr, dataItem);

            }
        }
        return data;
    }

    /**
     * Only 7, 30 and 90 build a map; any other value, such as 14, returns null.
     */
    public HashMap<String, ArrayList<HealthRecord>> getDataMap(int time) {
        HashMap<String, ArrayList<HealthRecord>> dataMap = null;
        switch (time) {
            case 7:
                dataMap = groupRecordsByDay(7);
                break;
            case 30:
                dataMap = groupRecordsByDay(30);
                break;
            case 90:
                dataMap = groupRecordsByDay(90);
                break;
            default:
                break;
        }
        return dataMap;
    }

    /**
     * Returns the activity's own array rather than a copy; it is null until the first non-empty
     * 200 response.
     */
    public JSONArray getDataJsonArray() {
        return dataJSONArray;
    }

    public int getSelectedDays() {
        return mSelectedDays;
    }

    /**
     * Callback for the DomCallbackListener interface; responses are routed through resetData only
     * when the tag is "get_bglucose_History".
     */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (loading != null) {
            loading.dismiss();
        }
        if (thread_tag.equals("get_bglucose_History")) {
            resetData("" + data);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        Util.toastS(BloodGlucoseHistoryActivity.this, errorMessage);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bind_e_layout:
                    startActivity(intent);
                    break;
            }

        }
    };
}
