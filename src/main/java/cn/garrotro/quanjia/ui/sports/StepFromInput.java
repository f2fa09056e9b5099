/*
 * Serves manually entered step data by requesting today's daily sports record from the server and
 * redrawing today's pager page with the returned step count. getInstance must be called first,
 * because it stores the context, pager and the pager's adapter in static fields that the request
 * and its callback read. dataToShow simply sends the request again, and disconnecting does
 * nothing.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import cn.garrotro.quanjia.adapter.sports.SportsVpAdapter;
import cn.garrotro.quanjia.bean.sports.EveryDaySports;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.EverydaySportsHelper;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepBean;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * DESCRIPTION:
 *处理来自用户自填的逻辑
 */
public class StepFromInput implements IStepSource{

    private static Context ctx;
    private static SportsVpAdapter adapter;
    private static StepFromInput sfi = null;
    private static ViewPager vp;
    private EveryDaySports eds;
    private QSportStorage sportStorage;
    private StepBean sb;
    private boolean isNetDataSuccess;

    /**
     * Creates the shared instance once; each later call only replaces the static context, pager
     * and adapter, so the last caller's pager is the one that gets redrawn.
     */
    public static StepFromInput getInstance(Activity activity,ViewPager viewPager)
    {
        ctx = activity;
        vp = viewPager;
        // The pager must already have a SportsVpAdapter set, or this cast fails.
        adapter = (SportsVpAdapter)vp.getAdapter();
        if(sfi == null)
            sfi = new StepFromInput();
        return sfi;
    }

    public void disConnectDataSource(){
    }

    public void connectDataSource(){
        TLog.e("niujunjie","connectDataSource()connectDataSource()");
        EverydaySportsHelper requestHelper = new EverydaySportsHelper(ctx,"sports_erery_day");
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", DensityUtil.getAppContext().getLoginInfo().getToken());
            put("profile_id", DensityUtil.getAppContext().getLoginInfo().getProfile_id());
            put("day", TimeUtil.getTodayDate());
        }};
        requestHelper.sendGETRequest(URLs.SPORT_EVERY_DAY,params);
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                Gson gson = new Gson();
                eds = gson.fromJson((String)data,EveryDaySports.class);
                sportStorage = CatcheFile.getSportStorge(ctx);
                // A reply without a data object changes nothing.
                if(eds.getData() != null) {
                    if(adapter.mViews.get(FgSport.VPCOUNT - 1)!= null){
                        // Today's page is index VPCOUNT - 1, 3649 by default, and is redrawn only
                        // if its view is held in mViews. A null step count draws 0, and
                        // non-numeric text makes Integer.parseInt throw.
                        adapter.mViews.get(FgSport.VPCOUNT - 1).refreshChart(eds.getData().getSteps() == null?0:Integer.parseInt(eds.getData().getSteps()));
                    }
                }
            }

            @Override
            public void onError(String tag, String msg) {

            }
        });
    }

    @Override
    public void dataToShow() {
        connectDataSource();
    }
}
