/*
 * A doctor's schedule screen: it requests the doctor's schedules for the id stored under "docid"
 * in shared preferences, then fills a pull-to-refresh list and a fee label from the response.
 * onCreateView builds the views and the progress dialog, shows the dialog and sends the first
 * request, and a pull-down sends the same request again. Responses arrive in onDataChanged or
 * onError, which close the dialog and the refresh header. Tapping a bookable row copies that day's
 * slot ids, date and fee into shared preferences and opens SelectTime, which implies the next
 * screen reads those keys.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.DoctorYuYueListAdapter;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be DoctorInformation, because the item click casts getActivity() to it
 * and reads its zcid.
 */
public class DoctorYuYueFragment extends Fragment implements View.OnClickListener, DomCallbackListener {
    private Uri uri;
    private FrameLayout container;
    private ViewGroup.LayoutParams paramsWrap;
    private View view;
    private TextView guahao_feiyong;
    private ProgressDialog loading;
    private RegisteringServiceRequestHelper registeringServiceRequestHelper;
    private AppContext app;
    private PullToRefreshListView mPullListView;
    private ListView listView;
    private LinearLayout ll_empty;
    private DoctorYuYueListAdapter adapter;
    /**
     * Holds the last non-empty or null "schedules" array from a response; the item click indexes
     * it by list position, which matches the rows because the adapter is built from this same
     * array.
     */
    private JSONArray schedules;
    /**
     * Fee taken from the first schedule of the last response, shown in the label and stored as
     * "guahao_amt" when a row is tapped.
     */
    private String cost;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout params from the XML are
        // not applied to it.
        view = inflater.inflate(R.layout.doctor_yuyue_fragment, null);
        // init must run first: it creates the dialog shown next and the list views that
        // onDataChanged writes to.
        init();
        loading.show();
        loadNumData();
        return view;
    }

    private void init() {
        app = (AppContext) getActivity().getApplication();
        loading = new ProgressDialog(getActivity());
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);

        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        guahao_feiyong = (TextView) view.findViewById(R.id.guahao_feiyong);

        // 获取需要刷新的ListView
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.pr_doctor_yuyue);
        // 隐藏ListView默认滚动条
        mPullListView.setVerticalScrollBarEnabled(false);
        // 设置ListView的刷新
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Date-time pattern passed to TimeUtil for the "last updated" label on the refresh
                // header.
                String label = "yyyy-MM-dd HH:mm";
                // 设置最后刷新的时间
                mPullListView.setLastUpdatedLabel(TimeUtil
                        .getCurrentTime(label));
                // 开启网络下拉刷新， 刷新数据
                loadNumData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });
        listView = mPullListView.getRefreshableView();
        // 隐藏ListView默认滚动条
        listView.setVerticalScrollBarEnabled(false);
        // A zero cache colour hint stops the list drawing a solid colour behind its rows while
        // scrolling.
        listView.setCacheColorHint(0);
        // 设置ListView分割线高度
        listView.setDividerHeight(0);
        // 隐藏ListView背景
        listView.setSelector(R.color.transparent);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A full day (left_num "0") of the tapped row is not opened.
                if (!("0".equals(schedules.optJSONObject(position).optString("left_num")))) {
                    // A zcid of null on the host activity blocks the whole step, so nothing is
                    // stored and no screen opens.
                    DoctorInformation activity = (DoctorInformation) getActivity();
                    if (activity.zcid != null) {
                        SharedPreferencesUtils.setParam(getActivity(), "zcid", activity.zcid);
                        Intent intent = new Intent(getActivity(), SelectTime.class);
                        JSONObject jsonObject = schedules.optJSONObject(position);
                        String am_id = jsonObject.optString("am_id");
                        String pm_id = jsonObject.optString("pm_id");
                        String to_date = jsonObject.optString("to_date");
                        jsonObject.optString("week");
                        SharedPreferencesUtils.setParam(getActivity(), "am_id", am_id);
                        SharedPreferencesUtils.setParam(getActivity(), "pm_id", pm_id);
                        SharedPreferencesUtils.setParam(getActivity(), "guahao_amt", cost);
                        SharedPreferencesUtils.setParam(getActivity(), "to_date", to_date);
                        startActivity(intent);

                    }

                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {


    }

    /**
     * 获取医生排班数据
     */
    private void loadNumData() {

        // A new helper is made on each call and this fragment is registered as its listener, so
        // every refresh delivers to onDataChanged or onError below.
        registeringServiceRequestHelper = new RegisteringServiceRequestHelper(getActivity(),
                "myregistration_service");
        registeringServiceRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                // An empty string is sent as doctor_id when no "docid" has been stored.
                put("doctor_id", SharedPreferencesUtils.getParam(getActivity(), "docid", ""));
            }
        };
        registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_DOCTOR_SCHEDULES, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        if (loading != null) {
            loading.dismiss();
        }
        JSONObject response = (JSONObject) object;
        // If the response has no "data" object, data is null and the list is treated as empty.
        JSONObject data = response.optJSONObject("data");
        schedules = data != null ? data.optJSONArray("schedules") : null;
        if (schedules != null && schedules.length() > 0) {
            // Only the first schedule's cost is used for the whole list; for example a first entry
            // with cost "" falls back to "23.00" and the label reads "￥23.00".
            cost = schedules.optJSONObject(0).optString("cost");
            if (StringUtils.isEmpty(cost)) {
                cost = "23.00";
            }
            guahao_feiyong.setText("￥" + cost);
            // A refresh replaces the adapter with one built from the new array instead of updating
            // the old one.
            adapter = new DoctorYuYueListAdapter(getActivity(), schedules);
            listView.setAdapter(adapter);

        } else {
            mPullListView.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }

        // Runs on both branches so the pull-down header always leaves its refreshing state after a
        // response.
        mPullListView.onPullDownRefreshComplete();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        MyToast.showToast(errorMessage);
        // The refresh header is completed here as well, so a failed pull-down does not stay in
        // its refreshing state.
        mPullListView.onPullDownRefreshComplete();
        ll_empty.setVisibility(View.VISIBLE);
    }


}
