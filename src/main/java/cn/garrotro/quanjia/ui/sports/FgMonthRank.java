/*
 * Shows a monthly ranking list in a pull-to-refresh list, for either sports or sleep depending on
 * the inherited WITCH_VIEW_TO_SHOW flag. A pull-down stamps the update label and calls getNetData,
 * which sends a GET request with the login token, profile id and type "2". The response comes back
 * through onDataChanged or onError, and both end the pull-down refresh so the spinner stops either
 * way. The same flag picks both the URL requested and the bean the JSON is parsed into, so it has
 * to stay the same while a request is in flight.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.adapter.sports.MyLVAdapter;
import cn.garrotro.quanjia.adapter.sports.MySleepWeekRankLVAdapter;
import cn.garrotro.quanjia.bean.sports.RankWeekBean;
import cn.garrotro.quanjia.bean.sports.SleepRankWeekBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.RunkMonthHelper;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.sports.FgRankView;

import com.google.gson.Gson;

import java.util.HashMap;

public class FgMonthRank extends BaseDataBindFg<FgRankView> implements DomCallbackListener {
    private Context ctx;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getNetData and onDataChanged use ctx to build the request helper and the adapters, so it
        // has to be set before the first refresh.
        ctx = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listener setup needs viewDelegate, which is only usable once the base class has created
        // the view.
        initOperation();
    }

    private void initOperation() {
        viewDelegate.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "yyyy-MM-dd HH:mm";
                viewDelegate.pullListView.setLastUpdatedLabel(TimeUtil.getCurrentTime(label));
                getNetData();
            }

            // Loading more is not supported; pulling up does nothing.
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

        // If the flag matches neither fragment constant, no request is sent and the pull-down
        // refresh keeps running.
        if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SPORT){
            RunkMonthHelper requestHelper = new RunkMonthHelper(ctx, "sport_rank_month");
            requestHelper.setUiDataListener(this);
            // An anonymous subclass with an instance initializer fills the map as it is built,
            // reading the login info from app on each call so the current token is sent.
            HashMap<String,Object> params=new HashMap<String,Object>(){
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    put("type", "2");
                }
            };
            requestHelper.sendGETRequest(URLs.SPORT_RANK, params);
        }else if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SLEEP){
            RunkMonthHelper requestHelper = new RunkMonthHelper(ctx, "sleep_rank_month");
            requestHelper.setUiDataListener(this);
            HashMap<String,Object> params=new HashMap<String,Object>(){
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    put("type", "2");
                }
            };
            requestHelper.sendGETRequest(URLs.SLEEP_RANK, params);
        }

    }

    @Override
    public DataBinder getDataBinder() {
        // No binder is supplied; the list is filled directly in onDataChanged instead.
        return null;
    }

    @Override
    protected Class getDelegateClass() {
        return FgRankView.class;
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        Gson gson = new Gson();
        if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SPORT){
            TLog.e("devlog","Rank_data:"+data.toString());
            RankWeekBean rmb = gson.fromJson((String)data,RankWeekBean.class);

            MyLVAdapter adapter = new MyLVAdapter(rmb.getData(),ctx);
            // A new adapter replaces the old one on every response, so the list shows only the
            // latest ranking.
            viewDelegate.setLvAdapter(adapter);
        }
        else if(WITCH_VIEW_TO_SHOW == ActSportsAndSleep.FG_SLEEP){
            TLog.e("devlog","sleep_Rank_data:"+data.toString());
            SleepRankWeekBean srw = gson.fromJson((String)data,SleepRankWeekBean.class);

            MySleepWeekRankLVAdapter adapter = new MySleepWeekRankLVAdapter(srw.getData(),ctx);
            viewDelegate.setLvAdapter(adapter);
        }
        viewDelegate.pullListView.onPullDownRefreshComplete();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors are not shown to the user; only the refresh indicator is stopped.
        viewDelegate.pullListView.onPullDownRefreshComplete();
    }
}
