/*
 * Fetches yesterday's activity timeline for an elder and shows it both as a list and as
 * per-category totals on an ActivityScaleView. getRestList works out yesterday's date and sends
 * one GET. onDataChanged refills the list shared with the adapter and sums durations by state into
 * five slots, which it stores as strings in timeList. flag chooses which category the scale view
 * shows. Tapping the view moves flag on and redraws from the same timeList, so taps made before
 * the data arrive pass an empty list.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.FamilyBehaviourListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.careold.ActivityScaleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老人昨日作息详情（v1/elder/rest/list）：时间轴列表，加上按行为类别(0轻量活动 1适量运动 2睡眠
 * 3静坐站立 4闲置充电)累计时长的刻度盘，点击刻度盘切换类别。Extras: device_no, currentId。
 */
public class FamilyBehaviorDataActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private ProgressDialog loading;
    private ActivityScaleView activity_scale;
    private FamilyBehaviourListAdapter adapter;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * After a successful load this holds five decimal strings: the index is the state code and the
     * value is the total seconds for that state.
     */
    private ArrayList<String> timeList = new ArrayList<String>();
    /**
     * Current category, 0 to 4. onDataChanged redraws with it, so the chosen category survives a
     * reload.
     */
    private int flag = 0;
    private String device_no, currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_behavior_layout);
        app = (AppContext) getApplication();
        Intent intent = getIntent();
        device_no = intent.getStringExtra("device_no");
        currentId = intent.getStringExtra("currentId");

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("昨日详情");
        mHeaderView.setHeaderViewListener(this);
        activity_scale = (ActivityScaleView) findViewById(R.id.activity_scale);
        activity_scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 3, 4 and back to 0; for example, a tap at flag 4 gives (4 + 1) %
                // 5 = 0.
                flag = (flag + 1) % 5;
                activity_scale.setFlagImage(flag, timeList);
            }
        });
        ListView behavior_list = (ListView) findViewById(R.id.behavior_list);
        adapter = new FamilyBehaviourListAdapter(this, list);
        behavior_list.setAdapter(adapter);
        loading = GeneralUtils.getLoadingDialog(this);

        if (app.isNetworkConnected()) {
            loading.show();
            getRestList();
        } else {
            Util.toastS(this, "网络连接错误");
        }
    }

    private void getRestList() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so on the first day of a month this
        // gives the last day of the previous month, in the device's default time zone.
        c.add(Calendar.DATE, -1);
        final String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        RequestHelper helper = new CareOldRequestHelper(this, Action.GET_WORKSET_DETAIL);
        helper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", app.getLoginInfo().getToken());
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("elder_profile_id", currentId);
            put("device_no", device_no);
            put("day", day);
        }};
        helper.sendGETRequest(URLs.WORKRESETDETAIL, params);
    }

    /**
     * data[]{start_time, end_time(毫秒), state(0..4), statedetail, duration(秒)}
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
            list.clear();
            long[] seconds = new long[5];
            JSONArray array = json.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                // Times are kept as millisecond strings; missing numeric fields become "0" through
                // optLong.
                map.put("start_time", obj.optLong("start_time") + "");
                map.put("end_time", obj.optLong("end_time") + "");
                map.put("statedetail", obj.optString("statedetail"));
                map.put("duration", obj.optLong("duration") + "");
                list.add(map);
                int state = obj.optInt("state");
                // Rows with a state outside 0 to 4 are still listed but are not added to any
                // total. For example, rows {state 2, 3600}, {state 2, 1800} and {state 7, 600}
                // give seconds[2] = 5400, and the 600 is not counted.
                if (state >= 0 && state < 5) {
                    seconds[state] += obj.optLong("duration");
                }
            }
            // Every successful answer produces exactly five entries, with "0" for categories that
            // had no rows.
            timeList.clear();
            for (long s : seconds) {
                timeList.add(s + "");
            }
            activity_scale.setFlagImage(flag, timeList);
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
