/*
 * Shows one day of sports data per ViewPager page, with the last page as today and each earlier
 * page one day further back. On a settled page it reports the index to the PositionChangeCallBack.
 * When the user is logged in and online, it asks the chosen IStepSource to show live data and
 * requests that day's record from the server. Otherwise it fills the page from the local step
 * cache. Server replies come back through onDataChanged tagged with the page index, are set on
 * that page, and are then written to the file cache keyed by profile id and date. The step source
 * is chosen in selectDataSource during initOperation and disconnected in onDestroy.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.adapter.sports.SportsVpAdapter;
import cn.garrotro.quanjia.bean.sports.EveryDaySports;
import cn.garrotro.quanjia.bean.sports.SportsDeviceStateBinder;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.EverydaySportsHelper;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepBean;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.sports.FgVpItemSportsView;
import cn.garrotro.quanjia.widget.sports.ItmeFgViewPageView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * DESCRIPTION:
 * 运动
 */
public class FgSport extends BaseDataBindFg<ItmeFgViewPageView> implements ViewPager.OnPageChangeListener,DomCallbackListener {


   public  SportsVpAdapter adapter;
   public PositionChangeCallBack positionCallBack;
   private Activity ctx;
   /**
    * With 3650 pages the pager reaches back 3649 days; StepFromInput and StepFromSenior read
    * VPCOUNT - 1 as the index of today's page.
    */
   public static int VPCOUNT =  3650;//VPCOUNT代表滑动条的总个数
   /**
    * 3649 with the default count; getCurrentPageTime measures each page's day offset from this
    * index.
    */
   public static int FIRST_PAGE_POSITION = VPCOUNT -1;//代表初始当前的位置
   private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;//24小时代表一天的时间
   private EverydaySportsHelper requestHelper;
   private AppContext app;
   private QSportStorage sportStorage;
   /**
    * onPageScrolled and onDestroy call this without a null check, so they rely on initOperation
    * having run first.
    */
   private IStepSource stepSource;
   private ViewPager vpSport;
   private FgVpItemSportsView fv,dialogView;
   public static String mDate;//设置一个静态字段，保存每次滑动到当前item日期，显示在手动记录快捷入口中
   public static boolean isInputData = false;//判断当前是否为输入状态，默认为false
    /*
        * ----------------------活动和Fragment生命周期相关----------------------
        * */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ctx = getActivity();
        // The cast requires the application object to be an AppContext.
        app = (AppContext) ctx.getApplication();
        initOperation();
    }

    @Override
    protected Class getDelegateClass() {
        return ItmeFgViewPageView.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.e("niujunjie", "onResume======================");
    }

    @Override
    public DataBinder getDataBinder() {
        return new SportsDeviceStateBinder();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the host is told the current page, just as
        // after a swipe.
        if (!hidden && positionCallBack != null) {
            positionCallBack.positionChange01(vpSport.getCurrentItem());
        }
    }

    /**
     *  初始化操作
     *  对ViewPger进行Adaptper的设置
     *  对ViewPager的当前位置进行设置
     *  对PageChangeListener进行监听OnPageChangeListener(this)
     *
     */
    private void initOperation() {
        vpSport =  viewDelegate.vp_everyDay;
        adapter = new SportsVpAdapter(ctx,vpSport);
        vpSport.setAdapter(adapter);
        // Today's page is selected before the listener is attached, so this jump is not delivered
        // to onPageSelected.
        vpSport.setCurrentItem(FIRST_PAGE_POSITION, true);//设置从最后一页开始显示
        // selectDataSource runs after setCurrentItem, because its manual-input branch applies only
        // while today's page is current.
        vpSport.setOnPageChangeListener(this);
        //选择数据源
        selectDataSource();
        // This ViewPager reports no scroll for a jump to a page, so the settled page is reported
        // here once the pages are laid out.
        vpSport.post(new Runnable() {
            public void run() {
                onPageScrolled(FIRST_PAGE_POSITION, 0f, 0);
            }
        });
    }



    /**
     * 选择数据来源
     */
    public void selectDataSource()
    {
        // The flag key joins the INPUT_DATA_STATE prefix, the login uid and today's date, so a
        // flag applies to one user on one day only.
        sportStorage = CatcheFile.getSportStorge(ctx);
        TLog.e("niujunjie1","手动记录名称"+ CatcheFile.INPUT_DATA_STATE+app.getLoginUid()+ TimeUtil.getTodayDate());
        // Source type 1 is taken only when today's manual-input flag is "1" and today's page is
        // showing; in every other case source type 0 is used.
        if("1".equals(sportStorage.mData.get(CatcheFile.INPUT_DATA_STATE+app.getLoginUid()+TimeUtil.getTodayDate())) && vpSport.getCurrentItem() == FIRST_PAGE_POSITION){
            if (sportStorage.mData.get(CatcheFile.INPUT_DATA_STATE+app.getLoginUid()+TimeUtil.getTodayDate()).equals("1")) {
                TLog.e("niujunjie", "数据显示为手动输入");
                // In this branch any earlier source is disconnected before it is replaced.
                if (stepSource != null) {
                    stepSource.disConnectDataSource();
                    stepSource = null;
                }

                stepSource = DataSourceContainer.getDataSource(1, ctx, vpSport);
                stepSource.connectDataSource();
                isInputData = true;
            }
        }
        else
        {
            //使用默认数据源
            stepSource = DataSourceContainer.getDataSource(0,ctx, vpSport);
            stepSource.connectDataSource();
        }
    }
    /**
     * 绑定事件
     */
    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
    }

    @Override
    public void getNetData() {
    }


    /**
     * 设置当前页
     *
     * @param position
     */
    public void setVpCurrentItem(int position) {
        // Does nothing before initOperation has created the pager.
        if (vpSport != null) {
            vpSport.setCurrentItem(position, false);
            // Jumping without animation and then calling onPageScrolled with a zero offset runs
            // the same load and callback path as a swipe that settles.
            onPageScrolled(position, 0f, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // A zero offset means the page has settled; frames reported during a drag carry a non-zero
        // offset and are ignored.
        if(positionOffset == 0f)
        {
            if (positionCallBack != null) {
                positionCallBack.positionChange01(position);
            }
            //判断是否登录且联网，否则就去读取本地数据
            if (app.isLogin() && app.isNetworkConnected()) {
                // stepSource is set in selectDataSource.
                stepSource.dataToShow();//立即展示当前数据
                //如果登陆了连接网络：请求该页日期的数据
                refreshData(getCurrentPageTime(position), position);
            }
            else
            {
                // Offline path: the storage is reloaded on each settle and looked up by login uid
                // followed by the page's yyyy-MM-dd date.
                sportStorage = CatcheFile.getSportStorge(app);
                StepBean sb = StepCacheUrils.getStep(DensityUtil.getAppContext().getLoginUid() + getCurrentPageTime(position), sportStorage);
                EveryDaySports eds = new EveryDaySports();
                EveryDaySports.DataEntity dayData = new EveryDaySports.DataEntity();
                // If no step record exists for that day, the page is left unchanged.
                if (sb != null) {
                    TLog.e("niujunjie", "数据从缓存获取：" + sb.getStep() + "position:" + position);
                    // Only steps, distance and calories are filled, each turned into text by
                    // string concatenation.
                    dayData.setSteps("" + sb.getStep());
                    dayData.setDistance("" + sb.getDistance());
                    dayData.setCalories("" + sb.getKcal());
                    eds.setData(dayData);
                    adapter.setData(vpSport, eds, position, stepSource);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reports the page as soon as it is selected, before the scroll settles; onPageScrolled
        // reports it again once the offset reaches zero.
        if (positionCallBack != null) {
            positionCallBack.positionChange01(position);
        }

    }

    /**
     * 获得各个页面对应的日期
     * FIRST_PAGE_POSITION（初始化页标）与滑动到的页标之差代表相差的天数，
     * 乘以一天的毫秒数，从当前时间中减去，得到该页对应的日期
     *
     * @return
     */
    private String getCurrentPageTime(int position) {

        TLog.e("niujunjie", "timer + position" + position);

        Calendar c = Calendar.getInstance();
        // Position 0 gives an offset of 3649, the oldest day shown.
        int pageOffset = FIRST_PAGE_POSITION - position;
        // Example: position 3647 gives an offset of 2, so the time is now minus 172,800,000 ms,
        // two days ago. The product is computed in long because ONE_DAY_MILLIS is long.
        long time = System.currentTimeMillis() - pageOffset * ONE_DAY_MILLIS;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted in the device's default time zone. It is also saved to mDate on
        // every call, including calls from the cache-writing thread in onDataChanged.
        String date = sDateFormat.format(time);

        mDate = date;
        return date;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*
    * ----------------------回调接口和回调监听----------------------
    * */
    public void setPositionChangeCallBack(PositionChangeCallBack positionCallBack) {
        this.positionCallBack = positionCallBack;
    }

    /**
     * Receives the page index when a page is selected, when it settles, and when the fragment is
     * shown again.
     */
    public interface PositionChangeCallBack {
        public void positionChange01(int position);
    }

    public void refreshData(String date,int position)
    {
        // The helper's tag is the page index as text. onDataChanged parses it back so the reply
        // lands on the page that asked, even if the user has since swiped elsewhere.
        requestHelper = new EverydaySportsHelper(getActivity(),""+position);
        requestHelper.setUiDataListener(this);
        int cacheState = 0;
        String cacheDate = null;
        TLog.e("niujunjie","CacheDate:"+date);
        if(!date.equals(TimeUtil.getTodayDate()) && !StepFromMisfit.isBind && !StepFromFitbit.isBind)
        {
        }

        if(cacheState != 0)
        {
            onDataChanged("sports_cache_data",cacheDate);
            TLog.e("niujunjie","数据从缓存中获取");
        }else{
            // Asks for a single day, given as a yyyy-MM-dd date, for the logged-in profile.
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
                put("day", date);
            }};

            requestHelper.sendGETRequest(URLs.SPORT_EVERY_DAY, params);
        }
    }

    @Override
    public void onDataChanged(final String thread_tag, final Object data) {

        final Gson gson = new Gson();
        TLog.e("niujunjie", data.toString());
        // The reply must be a JSON string; the cast fails for any other object.
        EveryDaySports eds = gson.fromJson((String) data, EveryDaySports.class);//(每日运动获取网络数据)
        if(thread_tag == "sports_cache_data")
        {
            adapter.setData(vpSport,eds,vpSport.getCurrentItem(),stepSource);//设置到当前页中
        }else{
            // Any tag other than the cache tag must be a page number, as refreshData supplies;
            // other text makes Integer.parseInt throw NumberFormatException.
            adapter.setData(vpSport,eds,Integer.parseInt(thread_tag),stepSource);//设置到标签对应的页中

        }

        //把获取到的数据保存到缓存
        new Thread(){
            public void run(){
                String response = (String) data;
                if(thread_tag != "sports_cache_data")
                {
                    String time = getCurrentPageTime(Integer.parseInt(thread_tag));
                    CatcheFile.putString(app.getLoginInfo().getProfile_id() + time, response);
                }
            }
        }.start();
    }

    @Override
    public void onError(String tag, String msg) {

    }
    public void onDestroy(){
        super.onDestroy();
        // Releases whatever the source set up in connectDataSource; stepSource is non-null only
        // after selectDataSource has run.
        stepSource.disConnectDataSource();
    }

}
