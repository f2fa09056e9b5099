/*
 * Loads an elder's alert records once in onCreate and shows them with a today counter and a total
 * counter. getAlarmList sends a single GET. onDataChanged rebuilds list in place, counts the
 * entries whose date matches alarm_date, then sets both labels and notifies the adapter. The
 * adapter was given this same list instance in onCreate, so the list is cleared and refilled
 * rather than replaced.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.AlarmListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老人告警列表（v1/elder/alert/list）：今日告警次数、累计次数和按时间排列的告警记录。
 * Extras: device_no, currentId, alarm_date(今天 yyyy-MM-dd)。
 */
public class FamilyAlarmListActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private ProgressDialog loading;
    private TextView alarm_today, alarm_total;
    private AlarmListAdapter adapter;
    /**
     * Backing store shared with AlarmListAdapter. Each map holds display strings under date,
     * alert_time, alert_position and alert_type.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * alarm_date is compared by string equality with TimeUtil.getDate(time, true), so it has to
     * use exactly the format that call produces.
     */
    private String device_no, currentId, alarm_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_alarm_list);
        app = (AppContext) getApplication();
        Intent intent = getIntent();
        device_no = intent.getStringExtra("device_no");
        currentId = intent.getStringExtra("currentId");
        alarm_date = intent.getStringExtra("alarm_date");

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("老人告警");
        mHeaderView.setHeaderViewListener(this);
        alarm_today = (TextView) findViewById(R.id.alarm_today);
        alarm_total = (TextView) findViewById(R.id.alarm_total);
        ListView alarm_list = (ListView) findViewById(R.id.alarm_list);
        adapter = new AlarmListAdapter(this, list);
        alarm_list.setAdapter(adapter);
        loading = GeneralUtils.getLoadingDialog(this);

        if (app.isNetworkConnected()) {
            loading.show();
            getAlarmList();
        } else {
            Util.toastS(this, "网络连接错误");
        }
    }

    private void getAlarmList() {
        RequestHelper helper = new CareOldRequestHelper(this, Action.GET_ALARM_LIST);
        helper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", app.getLoginInfo().getToken());
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("elder_profile_id", currentId);
            put("device_no", device_no);
        }};
        helper.sendGETRequest(URLs.ALERTINFO_URL, params);
    }

    /**
     * data[]{alert_time(毫秒), alert_position, alert_type}；日期等于 alarm_date 的计入今日次数。
     */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        loading.dismiss();
        try {
            JSONObject json = new JSONObject("" + data);
            if (json.optInt("status") != 200) {
                Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
                return;
            }
            // The list is cleared only after a 200 status, so an error answer leaves the previous
            // rows and counters on screen.
            list.clear();
            int today = 0;
            JSONArray array = json.optJSONArray("data");
            // A missing data array ends the loop at once and leaves both counters at 0.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // alert_time is in milliseconds; if it is missing, optLong returns 0.
                long time = obj.optLong("alert_time");
                HashMap<String, String> map = new HashMap<String, String>();
                // The displayed date comes from getDateWithoutTime. The today test uses a separate
                // getDate call, so the two strings may be formatted differently.
                map.put("date", TimeUtil.getDateWithoutTime(time, false));
                map.put("alert_time", TimeUtil.getTimeStr(time));
                map.put("alert_position", obj.optString("alert_position"));
                map.put("alert_type", obj.optString("alert_type"));
                list.add(map);
                // For example, with three alerts of which two fall on alarm_date, the labels read
                // 2次 and 3次.
                if (TimeUtil.getDate(time, true).equals(alarm_date)) {
                    today++;
                }
            }
            alarm_today.setText(today + "次");
            // The total counts every row the server returned, not only today's rows.
            alarm_total.setText(list.size() + "次");
            adapter.notifyDataSetChanged();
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
