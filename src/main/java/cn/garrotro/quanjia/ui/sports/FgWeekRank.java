/*
 * Shows a weekly ranking in a pull-to-refresh list, for either sports or sleep depending on
 * WITCH_VIEW_TO_SHOW. A pull-down stamps the last-updated label and calls getNetData, which sends
 * a GET request whose tag names the kind of ranking. onDataChanged uses that tag to parse the JSON
 * into the matching bean and install a new list adapter. Both onDataChanged and onError end the
 * pull-down so the header hides.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.adapter.sports.MyLVAdapter;
import cn.garrotro.quanjia.adapter.sports.MySleepWeekRankLVAdapter;
import cn.garrotro.quanjia.bean.sports.RankWeekBean;
import cn.garrotro.quanjia.bean.sports.SleepRankWeekBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.RunkWeekHelper;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.sports.FgRankView;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * DESCRIPTION:
 * 运动排行榜周排行榜
 */
public class FgWeekRank extends BaseDataBindFg<FgRankView> implements DomCallbackListener {
    private Context ctx;
    private AppContext app;
    private int pullListView;
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        // The application context must be an AppContext for this cast to succeed.
        app = (AppContext)ctx.getApplicationContext();


    }
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // initOperation reads viewDelegate.pullListView, so it is called once the view has been
        // created rather than in onCreate.
        initOperation();
    }
    /**
     * 初始化操作
     */
    private void initOperation(){

        viewDelegate.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String format = "yyyy-MM-dd HH:mm";
                // The label records when this pull started, in yyyy-MM-dd HH:mm form, whether or
                // not the request then succeeds.
                viewDelegate.pullListView.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                getNetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
    }

    @Override
    public void getNetData() {
        // WITCH_VIEW_TO_SHOW selects the ranking: FG_SPORT requests the weekly sports ranking and
        // FG_SLEEP the weekly sleep ranking. Any other value sends no request, so the pull-down is
        // never completed.
        if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SPORT) {
            RunkWeekHelper requestHelper = new RunkWeekHelper(ctx,"sports_rank_week");
            requestHelper.setUiDataListener(this);

            // Both rankings send the same token, profile id and type "1"; they differ only in URL
            // and tag.
            HashMap<String, Object> params = new HashMap<String, Object>() {{

                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
                put("type", "1");
            }};

            requestHelper.sendGETRequest(URLs.SPORT_RANK, params);
        }else if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SLEEP){
            TLog.e("niujunjie", "sleep_Rank_data:");
            RunkWeekHelper requestHelper = new RunkWeekHelper(ctx,"sleep_rank_week");
            requestHelper.setUiDataListener(this);

            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
                put("type", "1");
            }};

            requestHelper.sendGETRequest(URLs.SLEEP_RANK, params);
        }
    }

    @Override
    public DataBinder getDataBinder() {
        return null;
    }

    @Override
    protected Class getDelegateClass() {
        return FgRankView.class;
    }

    @Override
    public void onDataChanged(String tag, Object data) {
        Gson gson = new Gson();
        // The tags match the ones passed to RunkWeekHelper; a reply with any other tag changes no
        // list but still ends the pull-down.
        if(tag.equals("sports_rank_week")) {
            TLog.e("niujunjie", "Rank_data:" + data.toString());
            RankWeekBean rmb = gson.fromJson((String) data, RankWeekBean.class);
            // A new adapter is built on every refresh, replacing the previous list contents.
            MyLVAdapter adapter = new MyLVAdapter(rmb.getData(), ctx);
            viewDelegate.setLvAdapter(adapter);
        }else if(tag.equals("sleep_rank_week")){
            TLog.e("niujunjie", "sleep_Rank_data:" + data.toString());
            SleepRankWeekBean srw = gson.fromJson((String) data, SleepRankWeekBean.class);
            MySleepWeekRankLVAdapter adapter = new MySleepWeekRankLVAdapter(srw.getData(), ctx);
            viewDelegate.setLvAdapter(adapter);
        }
        viewDelegate.pullListView.onPullDownRefreshComplete();//加载完数据设置为不刷新状态，将下拉框隐藏
    }

    @Override
    public void onError(String tag, String msg) {
        // On failure the old list stays in place and only the pull-down is ended.
        viewDelegate.pullListView.onPullDownRefreshComplete();//加载完数据设置为不刷新状态，将下拉框隐藏
    }


}
