/*
 * A paged hospital list for the area stored as "city_id" in shared preferences, with pull-down to
 * reload and pull-up to fetch the next page. The page field and a request tag work together: a
 * refresh resets the page to 1 and sends tag "myregistration_refresh", while load-more increments
 * the page and sends "myregistration_load". onDataChanged branches on that tag to either rebuild
 * the adapter or append to it. Tapping a row broadcasts the hospital name, stores its id and name
 * for the following screens and opens SelectKeShi. Tapping the title opens SelectCity, and an OK
 * result triggers a refresh and retitles the header.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.RecommendHospitalListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择医院
 */
public class RecommendHospital extends BaseActivity implements HeaderView.HeaderViewListener,
        cn.garrotro.quanjia.widget.HeaderView.HeaderMiddleTextListener, DomCallbackListener {
    private HeaderView mHeaderView;

    private PullToRefreshListView pr_hospital_list;

    private ListView listView;

    private RecommendHospitalListAdapter adapter;

    private RegisteringServiceRequestHelper registeringServiceRequestHelper;

    private ProgressDialog loading;

    private AppContext app;

    private JSONArray hospitals;

    /**
     * Request code for the city picker started from the title; onActivityResult checks only the
     * result code, not this value.
     */
    private final static int REQUEST_SELECT_CITY = 0;

    /**
     * One-based page number shared by both listeners; after onCreate it is 1, and two pull-ups
     * then request pages 2 and 3, while any pull-down sets it back to 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_hospital);
        init();
        initView();
        loading.show();
        page = 1;
        loadNumData(page, "myregistration_refresh");
    }

    /**
     * 请求数据
     */
    private void loadNumData(final int page, String load_refresh) {

        registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
                RecommendHospital.this, load_refresh);
        registeringServiceRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                // The area falls back to 11111 when no "city_id" has been stored.
                put("area_id", SharedPreferencesUtils.getParam(getApplicationContext(),
                        "city_id", 11111));
                put("page_num", page);
                // Each request asks for at most 10 hospitals per page.
                put("page_size", 10);
            }
        };
        registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_HOSPITAL_COMMENDS, params);
    }

    private void init() {
        app = (AppContext) getApplicationContext();
        loading = new ProgressDialog(this);
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        // The header title starts as the stored city name, or "全国" when none has been stored.
        String city_name = (String) SharedPreferencesUtils.getParam(getApplicationContext(),
                "city_name", "全国");
        mHeaderView.setTitleText(city_name);
        mHeaderView.setDrawableRight(RecommendHospital.this, R.drawable.gdxz);
        mHeaderView.setHeaderViewListener(this);
        mHeaderView.setHeaderMiddleTextListener(this);
        pr_hospital_list = (PullToRefreshListView) findViewById(R.id.pr_hospital_list);
        // 启用下拉刷新
        pr_hospital_list.setPullRefreshEnabled(true);
        // 启用上拉加载
        pr_hospital_list.setPullLoadEnabled(true);
        // 设置刷新监听
        pr_hospital_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "yyyy-MM-dd HH:mm";
                // 设置最后刷新的时间
                pr_hospital_list.setLastUpdatedLabel(TimeUtil
                        .getCurrentTime(label));
                page = 1;
                loadNumData(page, "myregistration_refresh");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadNumData(page, "myregistration_load");
            }
        });
        listView = pr_hospital_list.getRefreshableView();
        // 隐藏ListView默认滚动条
        listView.setVerticalScrollBarEnabled(false);
        // A zero cache colour hint stops the list drawing a solid colour behind its rows while
        // scrolling.
        listView.setCacheColorHint(0);
        // 隐藏ListView分割线
        listView.setDivider(this.getResources().getDrawable(R.color.transparent));
        // 隐藏ListView背景
        listView.setSelector(R.color.transparent);
        // 设置ListView分割线高度
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hospital name for the broadcast and the next screen is read from the tapped
                // row's text view, while the id and stored name come from the hospitals array at
                // the same position.
                TextView tv_rec_name = (TextView) view.findViewById(R.id.guahao_tv_rec_name);
                Intent broadcastIntent = new Intent();
                // Any receiver registered for the "hospitalselect" action gets the tapped
                // hospital's name in the "hospital" extra.
                broadcastIntent.setAction("hospitalselect");
                broadcastIntent.putExtra("hospital", tv_rec_name.getText());
                sendBroadcast(broadcastIntent);
                Intent intent = new Intent(RecommendHospital.this, SelectKeShi.class);
                intent.putExtra("hospital", tv_rec_name.getText());
                intent.putExtra("uid", hospitals.optJSONObject(position).optString("unit_id"));
                SharedPreferencesUtils.setParam(getApplicationContext(), "uid", hospitals
                        .optJSONObject(position).optString("unit_id"));
                SharedPreferencesUtils.setParam(getApplicationContext(), "hospital_name", hospitals
                        .optJSONObject(position).optString("unit_name"));
                // Storing an empty "cat_no" clears any department code kept from an earlier
                // hospital before the next screen opens.
                SharedPreferencesUtils.setParam(getApplicationContext(), "cat_no", "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void middleTextClickListener() {
        Intent intent = new Intent(this, SelectCity.class);
        startActivityForResult(intent, REQUEST_SELECT_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only an OK result acts: it starts a pull-down refresh on the list and shows the
            // returned "city" extra as the title.
            pr_hospital_list.doPullRefreshing(false, 0);
            mHeaderView.setTitleText(data.getStringExtra("city"));
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Only the refresh branch closes the dialog, because the dialog is shown just once, in
        // onCreate, before the first refresh request.
        if ("myregistration_refresh".equals(thread_tag)) {
            if (loading != null) {
                loading.dismiss();
            }
            JSONObject response = (JSONObject) object;
            JSONObject data = response.optJSONObject("data");
            hospitals = data.optJSONArray("hospitals");
            if (hospitals != null && hospitals.length() > 0) {
                adapter = new RecommendHospitalListAdapter(this, hospitals);
                listView.setAdapter(adapter);
                pr_hospital_list.setVisibility(View.VISIBLE);
                // Load-more is turned back on here because an empty page in the load branch may
                // have turned it off.
                pr_hospital_list.setPullLoadEnabled(true);
            } else {
                // An empty result hides the list until a later refresh returns hospitals.
                pr_hospital_list.setVisibility(View.INVISIBLE);
            }

            pr_hospital_list.onPullDownRefreshComplete();
        } else if ("myregistration_load".equals(thread_tag)) {
            JSONObject response = (JSONObject) object;
            JSONObject data = response.optJSONObject("data");
            JSONArray morePage = data.optJSONArray("hospitals");
            if (morePage != null && morePage.length() > 0) {
                // Later pages are appended to the existing adapter rather than replacing it, so
                // earlier rows stay in place.
                adapter.addData(morePage);
                adapter.notifyDataSetChanged();
            } else {
                // An empty page is taken as the end of the data, and load-more stays off until a
                // later refresh returns hospitals.
                pr_hospital_list.setPullLoadEnabled(false);
            }
            // Closing the pull-up footer on both paths stops the load-more indicator from spinning
            // after a response.
            pr_hospital_list.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Both refresh headers are completed here, so a failed pull leaves its loading state.
        if (loading != null) {
            loading.dismiss();
        }
        pr_hospital_list.onPullDownRefreshComplete();
        // Both headers are closed whichever kind of request failed, since the error callback
        // carries no tag to tell them apart.
        pr_hospital_list.onPullUpRefreshComplete();
        MyToast.showToast(errorMessage);
    }

}
