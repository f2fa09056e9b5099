/*
 * Shows a paged list of monthly health reports for one device and elder, fetched by GET requests
 * with report_type 2. onCreateView builds the list through init and asks for page 1. Pulling down
 * resets the shared page counter to 1, pulling up raises it, and every request carries the same
 * action tag. The request helper calls back onDataChanged or onError on this fragment, and
 * parseData either swaps in new rows with a new adapter or appends rows to the adapter it already
 * has. Ids of unread reports the user opens are collected in readList, which is handed to each
 * adapter along with the rows.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.FamilyHealthDateListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康模块
 * 月报
 */

public class HealthMounthFragment extends Fragment implements DomCallbackListener {

        private View view;
        private LayoutInflater inflater;
        private String device_no;
        private AppContext app;
        private ListView listView;
        private RequestHelper careOldRequestHelper;
        private PullToRefreshListView pullListView;
        /**
         * Shared by the pull listeners, parseData and onError; parseData reads this field, not the
         * request's argument, to choose between replacing and appending.
         */
        private int page = 1;
        /**
         * Sent as page_size on every request and never changed.
         */
        private int length = 10;
        /**
         * Rows from the latest first-page response; item clicks look up their row here by list
         * position.
         */
        private JSONArray jsonArray = new JSONArray();
        private FamilyHealthDateListAdapter adapter;
        /**
         * The same list object is passed into every adapter resetData builds, so ids added on
         * click reach the current adapter and outlive a refresh that replaces it.
         */
        private ArrayList<Integer> readList =new ArrayList<>();
        private String current_id;

        private ProgressDialog loading;
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            this.inflater=inflater;
            view = inflater.inflate(R.layout.healthdatefragment, null);
            // init must run before the request below, because getMounthReportlist reads app and
            // device_no, which init sets.
            init();
            page = 1;
            // With no network only a toast shows and nothing is sent, so the list stays empty
            // until the user pulls.
            boolean isConnected = app.isNetworkConnected();
            if (isConnected) {
                getMounthReportlist("get_healtmounthhreport_list",page);
            } else {
                MyToast.showToast(getResources().getString(R.string.network_not_connected));
            }
            return view;
        }

    private void init() {
        loading = GeneralUtils.getLoadingDialog(getActivity());
        app = (AppContext) getActivity().getApplicationContext();
        // The host must be a FamilyHealthReportActivity; this cast and the one in
        // getMounthReportlist throw ClassCastException otherwise.
        device_no = ((FamilyHealthReportActivity)getActivity()).getDevice_no();
        current_id = ((FamilyHealthReportActivity)getActivity()).getCurrent_id();
        pullListView = (PullToRefreshListView) view.findViewById(R.id.report_refreshlist);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String format = "yyyy-MM-dd HH:mm";
                // 设置当前时间
                pullListView.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                 // Resetting to 1 makes parseData treat the reply as a first page and rebuild the
                 // adapter.
                 page = 1;
                getMounthReportlist("get_healtmounthhreport_list", page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter rises before the request is sent; if it fails, onError lowers it
                // again, so a failed page 3 leaves page at 2 and the next pull-up asks for 3
                // again.
                page++;
                getMounthReportlist("get_healtmounthhreport_list", page);
            }

        });
        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);
        /* 点击条目，未读的标记为已读并进入月报详情 */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FamilyHealthReportMounthDetailActivity.class);
                try {
                    // If the row lookup throws, the catch still lets the detail screen open, only
                    // without the time and readId extras.
                    JSONObject  obj= jsonArray.getJSONObject(position);
                    // An is_look of 0 marks an unread report; optInt also gives 0 when the key is
                    // missing.
                    if (obj.optInt("is_look") == 0) {
                         readList.add(obj.optInt("id"));
                        intent.putExtra("readId",""+obj.optInt("id"));
                    }
                    intent.putExtra("time",obj.optString("report_date"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
                intent.putExtra("device_no",device_no);
                intent.putExtra("currentId",current_id);
                startActivity(intent);
                // Redraws the rows so the adapter can reflect the id just added to readList.
                adapter.notifyDataSetChanged();
            }
        });
        /* 监听滚动事件 */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

        private void resetData() {
            // optJSONArray yields null when the reply has no data array, and then the old adapter
            // and rows stay in place.
            if (jsonArray!=null){
                adapter = new FamilyHealthDateListAdapter(getActivity(),jsonArray,2,readList);//2代表月报
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        private void getMounthReportlist(String action, final int page) {
            // A new helper is made for each request; the action string is the tag onDataChanged
            // matches against.
            careOldRequestHelper = new CareOldRequestHelper(getActivity(),action);
            careOldRequestHelper.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<String,Object>() {
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id",""+app.getLoginInfo().getProfile_id());
                    put("elder_profile_id",((FamilyHealthReportActivity)getActivity()).getCurrent_id());
                    put("report_type", 2);
                    // This is the method's argument, not the field; the initializer block can read
                    // it because it is final.
                    put("page_no",page);
                    put("page_size",length);
                    put("device_no",device_no);
                }
            };
            careOldRequestHelper.sendGETRequest(URLs.GETREPORT_URL, params);



        }

        /**
         * The list changes only on status 200. The pull indicators are ended in every case,
         * including a parse failure.
         */
        public void parseData(String data) {
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    // The first page replaces the list; a later page is added to it.
                    if (json.optInt("status")==200 && page > 1 && adapter != null){
                        adapter.addData(json.optJSONObject("data").optJSONArray("data"));
                        adapter.notifyDataSetChanged();
                    } else if (json.optInt("status")==200){
                       jsonArray= json.optJSONObject("data").optJSONArray("data");
                        resetData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Util.toastS(getActivity(), R.string.load_failed);
            }
            // Both indicators are ended because the reply does not say which pull, if any, started
            // the request.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
        }
        public void onDataChanged(String thread_tag, Object data) {
            Log.i("test", "data=====" + data);
            if (thread_tag.equals("get_healtmounthhreport_list")) {
                if (loading != null) { loading.dismiss();}
                // Concatenation turns the payload into its string form before it is parsed as
                // JSON.
                parseData(""+data);
            }
        }


        public void onError(String errorCode, String errorMessage) {
            if (loading != null) {
                loading.dismiss();
            }
            Util.toastS(getActivity(), errorMessage);
            // Only pages past the first are rolled back, so a failed first page leaves page at 1.
            if (page > 1) {
                page--;
            }
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
        }

}
