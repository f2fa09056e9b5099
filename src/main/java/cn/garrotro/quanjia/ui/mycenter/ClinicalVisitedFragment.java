/*
 * Lists the user's registrations with order_status 2 (已就诊) in a paged pull-to-refresh list. Every
 * load goes through loadData, which sends a GET to URLs.ACTION_ORDER_LIST with the token, profile
 * id, status, page number and page size 20. The request is tagged "myregistration_refresh" for
 * page 1 and "myregistration_load" for later pages, and the helper reports back through
 * onDataChanged or onError with that tag. page_num is shared state across these paths: refresh
 * resets it to 1, pull-up raises it and a failed load lowers it again. Tapping a row passes that
 * order's JSON to ReservationDetailActivity.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.mycenter.MyRegisteringListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.mycenter.MyRegistrationRequestHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已就诊
 */
public class ClinicalVisitedFragment extends Fragment implements DomCallbackListener {
    private View view;
    private PullToRefreshListView prlv_my_registration;          //下啦刷新
    private ListView listView;
    private LinearLayout ll_empty;
    private JSONArray orders;
    /**
     * Sent unchanged with every request; it selects which orders this fragment shows.
     */
    private int order_status = 2;             //订单状态：已就诊
    private MyRegisteringListAdapter adapter;
    /**
     * Number of the last page requested; starts at 1 for the first load.
     */
    private int page_num = 1;
    private ProgressDialog loading;                    //网络加载框
    private AppContext app;
    //接口调用
    private MyRegistrationRequestHelper myRegistrationRequestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.clinical_visit_fragment, null);
        initView();
        // The spinner is shown only for this first load and is dismissed only by the
        // refresh-tagged branches of the two callbacks.
        loading.show();
        loadData(page_num, "myregistration_refresh");
        return view;
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value in. Nothing is
     * sent when the user is not logged in.
     */
    private void loadData(final int page_num, String tag) {
        if (app.isLogin()) {
            // A fresh helper per request carries that request's tag, which tells the callbacks
            // whether this was a refresh or a page load.
            myRegistrationRequestHelper = new MyRegistrationRequestHelper(getActivity(), tag);
            myRegistrationRequestHelper.setUiDataListener(this);
            // Filled by an instance initializer of an anonymous HashMap subclass; page_num here is
            // the final parameter captured by it.
            HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    put("order_status", order_status);
                    put("page_num", page_num);
                    put("page_size", 20);
                }
            };
            myRegistrationRequestHelper.sendGETRequest(URLs.ACTION_ORDER_LIST, params);
        }
    }

    private void initView() {
        app = (AppContext) getActivity().getApplicationContext();
        loading = new ProgressDialog(getActivity());
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);

        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries page 1 without showing the loading dialog.
                page_num = 1;
                loadData(page_num, "myregistration_refresh");
            }
        });
        prlv_my_registration = (PullToRefreshListView) view.findViewById(R.id.prlv_my_registration);
        prlv_my_registration.setVerticalScrollBarEnabled(false);
        prlv_my_registration.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page_num = 1;
                loadData(page_num, "myregistration_refresh");                            //刷新数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page_num goes up before the request and is lowered again if the load fails.
                page_num++;
                loadData(page_num, "myregistration_load");
            }
        });

        listView = prlv_my_registration.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(Util.dip2px(getActivity(),10));
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ReservationDetailActivity.class);
                // The clicked position is used directly as an index into orders, which the refresh
                // branch replaces on each refresh.
                intent.putExtra("jsonObject", orders.optJSONObject(position).toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // A refresh replaces orders and builds a new adapter, so rows appended from earlier pages
        // are discarded.
        if ("myregistration_refresh".equals(thread_tag)) {
            if (loading != null)
                loading.dismiss();
            orders = ((JSONObject) object).optJSONObject("data").optJSONArray("orders");
            if (orders != null && orders.length() > 0) {
                adapter = new MyRegisteringListAdapter(getActivity(), orders);
                listView.setAdapter(adapter);
                prlv_my_registration.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
                // Pull-up is enabled again only here, after a non-empty first page.
                prlv_my_registration.setPullLoadEnabled(true);
            }else {
                // An empty first page hides the list; a tap on the empty view reloads it.
                prlv_my_registration.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
            }
            prlv_my_registration.onPullDownRefreshComplete();
        }else if("myregistration_load".equals(thread_tag)) {
            JSONObject data = ((JSONObject) object).optJSONObject("data");
            // optInt gives 0 when the field is absent, so any page_num then disables pull-up. With
            // total_pages 3, pages 2 and 3 are appended; pulling to page 4 fails 3 >= 4 and turns
            // pull-up off.
            int total_pages = data.optInt("total_pages");
            // Rows are added while page_num is within total_pages, into orders itself (the
            // adapter's array), so row taps keep matching it.
            if(total_pages >= page_num) {
                adapter.addData(data.optJSONArray("orders"));
                adapter.notifyDataSetChanged();
            }else {
                // Once off, pull-up stays off until a refresh brings back a non-empty first page.
                prlv_my_registration.setPullLoadEnabled(false); //没有更多数据了！！！
            }
            prlv_my_registration.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Here the first argument carries the request tag, which is matched the same way as in
        // onDataChanged.
        if("myregistration_refresh".equals(errorCode)) {                              //数据加载不成功还要显示空的数据订单列表界面
            if (loading != null)
                loading.dismiss();
            MyToast.showToast(errorMessage);
            prlv_my_registration.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
            prlv_my_registration.onPullDownRefreshComplete();
        }else if("myregistration_load".equals(errorCode)) {
            // Undoes the pull-up increment so the next pull asks for the same page, e.g. a failed
            // page 3 puts page_num back to 2 and the next pull requests 3 again.
            page_num--;
            prlv_my_registration.onPullUpRefreshComplete();
        }
    }
}
