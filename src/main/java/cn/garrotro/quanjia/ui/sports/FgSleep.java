/*
 * Shows one sleep record per day in a ViewPager of VPCOUNT pages, where the last page is today and
 * each earlier page is one day before it. When a page settles, its position goes to an optional
 * PositionChangeCallBack and, if the user is logged in, that day's sleep data is requested with
 * the page position as the request tag. onDataChanged parses the JSON, hands it to the adapter for
 * the tagged page, and writes the raw response to CatcheFile on a background thread, keyed by the
 * profile id plus the page's date.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.garrotro.quanjia.adapter.sports.SleepVpAdapter;
import cn.garrotro.quanjia.bean.sports.EveryDaySleep;
import cn.garrotro.quanjia.bean.sports.SportsDeviceStateBinder;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.EverydaySleepHelper;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.sports.ItmeFgViewPageView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class FgSleep extends BaseDataBindFg<ItmeFgViewPageView> implements
       ViewPager.OnPageChangeListener,DomCallbackListener {
    /**
     * The page count bounds how far back the user can swipe: 3650 pages reach 3649 days before
     * today.
     */
    public static int VPCOUNT=3650;  //VP长度
    /**
     * Index of today's page; getCurrentPageTime measures day offsets from here.
     */
    public static int FIRST_PAGE_POSITION=VPCOUNT-1;
    public static int FGSLEEP = 1;
    private ViewPager vpSleep;
    private SleepVpAdapter adapter;
    private Context ctx = getActivity();
    private static final long ONE_DAY_MILLIS = 24*60*60*1000;
    private String mDate;

    /**
     * May be null; every use in this class checks for that first.
     */
    public PositionChangeCallBack positionCallBack;
    public void setPositionChangeCallBack(PositionChangeCallBack positionCallBack) {
        this.positionCallBack = positionCallBack;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ctx = getActivity();
        initOperation();
    }

    @Override
    protected Class getDelegateClass() {
        return ItmeFgViewPageView.class;
    }

    @Override
    public void getNetData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(positionCallBack != null){
                // Re-reports the current page when the fragment is shown again, so the host stays
                // in step with it.
                positionCallBack.positionChange02(vpSleep.getCurrentItem());
            }
        }
    }

    @Override
    public DataBinder getDataBinder() {
        return new SportsDeviceStateBinder();

    }

    private void initOperation() {
        vpSleep = viewDelegate.vp_everyDay;
        adapter = new SleepVpAdapter(ctx);
        vpSleep.setAdapter(adapter);
        // Starting on the last page means swiping right moves to earlier days.
        vpSleep.setCurrentItem(FIRST_PAGE_POSITION,true);
        vpSleep.setOnPageChangeListener(this);
        // This ViewPager reports no scroll for a jump to a page, so the settled page is reported
        // here once the pages are laid out.
        vpSleep.post(new Runnable() {
            public void run() {
                onPageScrolled(FIRST_PAGE_POSITION, 0f, 0);
            }
        });
    }
    public void setVpCurrentItem(int position){
        if(vpSleep !=null){
            vpSleep.setCurrentItem(position,false);
            // The jump is followed by an explicit report, so the new page's data is loaded the
            // same way as after a swipe.
            onPageScrolled(position, 0f, 0);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A zero offset means the pager is resting on a page rather than between two, so data is
        // requested only for a settled page and not on every scroll frame.
        if(positionOffset == 0){
            if(positionCallBack !=null){
                positionCallBack.positionChange02(position);
            }
            if(app.isLogin()) {
                refreshData(getCurrentPageTime(position), position);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection only updates the callback; loading waits for onPageScrolled with a zero
        // offset.
        if(positionCallBack !=null){
            positionCallBack.positionChange02(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshData(String date, int position) {
        //此处tag必须为页面位置，回调中据此确定数据对应的页面
        EverydaySleepHelper requestHelper = new EverydaySleepHelper(ctx, position+"");
        requestHelper.setUiDataListener(this);
        boolean iscacheData = false;
        String cacheDate = null;
        TLog.e("devlog","CacheDate:"+date);
        if(!date.equals(TimeUtil.getTodayDate())){
        }
        if(iscacheData){
            onDataChanged("sleep_cache_data",cacheDate);
            TLog.e("devlog", "数据从缓存中获取");
        }else{
            HashMap<String,Object> params=new HashMap<String,Object>(){
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    // The server is asked for the day as a yyyy-MM-dd string, as produced by
                    // getCurrentPageTime.
                    put("day", date);
                }
            };
            requestHelper.sendGETRequest(URLs.SLEEP_EVERY_DAY, params);
        }
    }

    @Override
    public void onDataChanged(final String thread_tag,final Object data) {
        TLog.e("devlogNet", "sleep data:" + data);
        Gson gson = new Gson();
        EveryDaySleep daySleep = gson.fromJson((String) data, EveryDaySleep.class);
        if(thread_tag=="sports_cache_data"){
            adapter.setData(vpSleep, daySleep, vpSleep.getCurrentItem());
        }else{
            // The tag is the page index as a string, so the adapter gets the page the request was
            // made for rather than whatever page is current when the response arrives.
            adapter.setData(vpSleep,daySleep,Integer.parseInt(thread_tag));
        }
        // The cache write runs off the calling thread and recomputes the date from the tag; the
        // key is the profile id followed by that yyyy-MM-dd date.
        new Thread(){
            @Override
            public void run() {
                String response = (String) data;
                if(thread_tag !="sleep_cache_data"){
                    String time = getCurrentPageTime(Integer.parseInt(thread_tag));
                    CatcheFile.putString(app.getLoginInfo().getProfile_id()+time, response);
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
    }
    private String getCurrentPageTime(int position){
        TLog.e("devlog","timer + position"+ position);
        Calendar.getInstance();
        // Example: position 3647 gives a distance of 2, so the time is now minus 2 × 86,400,000 ms
        // and the result is the date two days ago; position 3649 gives today. The long constant
        // makes the product a long, so the multiply does not overflow an int.
        int distance = FIRST_PAGE_POSITION - position;
        long cuzTime = System.currentTimeMillis()- distance*ONE_DAY_MILLIS;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(cuzTime);
        // Side effect: mDate keeps the last date computed, including calls made from the cache
        // thread.
        mDate = date;
        return date;
    }

    public interface PositionChangeCallBack{
        void positionChange02(int position);
    }
}
