/*
 * Shows the slimming plan from the server in a pull-to-refresh list, and tapping the row opens its
 * address in WebpageView. loadData sends a GET with the token and profile id, once on creation and
 * again on each pull-down. Its callback replaces the list contents with the single returned plan,
 * notifies PlanAdapter and ends the refresh animation on every path. The Handler also accepts
 * message code 131073 carrying a JSONObject. It stores that object in data and calls refreshView,
 * which updates the last-updated label and may start another refresh.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;
import cn.garrotro.quanjia.bean.slimming.SlimmingPlanBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingPlanRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.WebpageView;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 瘦身计划
 * */
public class SlimmingPlan extends BaseActivity implements HeaderView.HeaderViewListener{
    private AppContext app;
    /**
     * Shared by the adapter and the click listener. After a successful load it holds exactly one
     * plan, because the callback clears the list before adding.
     */
    private List<SlimmingPlanBean.DataEntity> list=new ArrayList<SlimmingPlanBean.DataEntity>();

    private HeaderView mHeaderView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private PlanAdapter listAdapter;
    /**
     * Set by the Handler before refreshView runs, and read only by refreshView.
     */
    private JSONObject data;
    /**
     * Seconds since the epoch, not milliseconds.
     */
    private long refreshTime;
    /**
     * Counts the automatic refreshes started by refreshView, which stop after three for the life
     * of this activity.
     */
    private int retryTime=0;
    /**
     * Last-updated label format, e.g. "11-12 10:34".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AppContext) getApplication();

        setContentView(R.layout.pulllistview_frame);

        mHeaderView=(HeaderView)findViewById(R.id.headview);
        mHeaderView.setTitleText("瘦身计划");
        mHeaderView.setHeaderViewListener(this);

        pullListView = (PullToRefreshListView)findViewById(R.id.pull_listview);
        // Only a pull-down reloads. Pull-up does nothing.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView=pullListView.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(getResources().getDrawable(R.color.black_e5));
        listView.setSelector(R.drawable.transparent_dark10_selector_simple);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到web
                Intent it=new Intent(SlimmingPlan.this,WebpageView.class);
                // The tapped entry's address and title are passed under the "http" and "title"
                // extras.
                it.putExtra("http",list.get(position).getAddress());
                it.putExtra("title", list.get(position).getTitle());
                startActivity(it);
            }
        });

        // The adapter holds this same list instance, so clearing and adding in the callback
        // followed by notifyDataSetChanged updates the rows.
        listAdapter = new PlanAdapter(this,list, R.layout.two_line_logo_item);
        listView.setAdapter(listAdapter);

        //首次加载
        loadData(false);
    }

    /**
     * 刷新数据
     */
    private void refreshView() {
        // A missing "refresh_time" defaults to now, so the label shows the current time and no
        // automatic refresh happens.
        long currentTime=new Date().getTime();
        refreshTime=data.optLong("refresh_time",currentTime/1000);
        pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000)));
        //判断当前时间与刷新时间差
        if(currentTime/1000-refreshTime>Constant.SECONDS_ONE_HOUR&&app.isNetworkConnected()&&retryTime<3) {
            pullListView.doPullRefreshing(true,0);
            retryTime++;
        }
    }

    /**
     * 获取底层数据
     * @param isRefresh
     */
    private void loadData(boolean isRefresh) {
        HashMap<String,Object> params=new HashMap<String, Object>();
        // The token and the login uid identify whose plan is fetched.
        params.put("token", app.getLoginInfo().getToken());
        params.put("profile_id", app.getLoginUid());
        SlimmingPlanRequestHelper requestHelper=new SlimmingPlanRequestHelper(SlimmingPlan.this,"SlimmingPlan");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                if(data!=null) {
                    SlimmingPlanBean result=(SlimmingPlanBean) data;
                    SlimmingPlanBean.DataEntity plan=result.getData();
                        // A response with no plan leaves the previously shown plan in place.
                        if(plan!=null) {
                            list.clear();
                            list.add(plan);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                // Completing here for any data, and also in onError, means the pull header always
                // stops spinning.
                pullListView.onPullDownRefreshComplete();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                pullListView.onPullDownRefreshComplete();
                MyToast.showToast(errorMessage);
            }
        });
        requestHelper.sendGETRequest(URLs.SLIMMING_BOHE,params);
    }

    private class PlanAdapter extends MyBaseAdapter<SlimmingPlanBean.DataEntity> {

        public PlanAdapter(Context context, List<SlimmingPlanBean.DataEntity> list, int resId) {
            super(context, list, resId);
        }

        @Override
        public void setViewData(MyViewHolder viewHolder, int position) {
            // The row layout's logo is hidden, so only the title and tips text are shown.
            ImageView ivLogo=(ImageView)viewHolder.getViewById(R.id.two_iv_logo);
            ivLogo.setVisibility(View.GONE);
            TextView tvTitle=(TextView)viewHolder.getViewById(R.id.two_tv_title);
            TextView tvTips=(TextView)viewHolder.getViewById(R.id.two_tv_tips);

            if(list!=null&&list.size()>0) {
                tvTitle.setText(list.get(position).getTitle());
                tvTips.setText(list.get(position).getTips());
            }
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With a non-null object whose "type" is true, refreshView runs. Otherwise a toast
                // shows the "msg" field, or the load_failed string when it is absent or the object
                // is null. The pull refresh completes in every case.
                case 131073:
                    if (msg.obj != null) {
                        data = (JSONObject) msg.obj;
                        if (data.optBoolean("type", false)) {
                            refreshView();
                        } else {
                            Util.toastS(SlimmingPlan.this, data.optString("msg",getString(R.string.load_failed)));
                        }
                    } else {
                        Util.toastS(SlimmingPlan.this, R.string.load_failed);
                    }
                    pullListView.onPullDownRefreshComplete();
                    break;
                default:
            }
        }
    };
    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
