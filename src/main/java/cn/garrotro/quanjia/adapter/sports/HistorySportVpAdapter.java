/*
 * Backs a ViewPager of 3650 monthly sports-history pages, each built as a three-chart page (steps,
 * calories, distance) or a list page according to the static ActSportHistory.WITCH_MODE_TO_SHOWE
 * flag read at creation. Pulling down a page calls refreshData, which sends a GET for that month
 * tagged with the page index. onDataChanged parses the JSON into a SportsHistoryBean, passes it to
 * setData with the tagged page, then closes the refresh indicator of the page on screen. Live
 * pages sit in mViews by index, and chart pages draw from the adapter-level steps, kcal, distance
 * and time arrays that setData replaces on each accepted reply.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.SportsHistoryBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.SportsHistoryHelper;
import cn.garrotro.quanjia.ui.sports.ActSportHistory;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.Draw_Line;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistorySportVpAdapter extends PagerAdapter implements DomCallbackListener {
    /**
     * Per-day values, parallel by index to kcal, distance and time; one copy is shared by every
     * chart page.
     */
    int[] steps;
    int[] distance;
    int[] kcal;

    /**
     * Null until the first accepted chart-mode reply; while null, refreshChart draws default
     * grids.
     */
    Date[] time;



    /**
     * Holds the newest holder only while instantiateItem runs.
     */
    private BaseHolder mHolder;
    private int mCurrentPosition;
    private Context ctx;
    /**
     * 滑动管理器
     */
    private ViewPager vp;
    /**
     * Holder of every live page by index; added in instantiateItem, removed in destroyItem, so a
     * lookup for a destroyed page returns null.
     */
    public SparseArray<BaseHolder> mViews = new SparseArray<BaseHolder>();
    private MyHistoryHolder chartHolder;
    private MyHistoryHolder2 listHolder;


    public HistorySportVpAdapter(Context ctx, ViewPager vp) {
        super();
        this.ctx = ctx;
        this.vp = vp;

    }

    @Override
    public int getCount() {
        // The page count is fixed; only pages near the visible one are created, so mViews stays
        // small.
        return 3650;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its own root view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the holder keeps changeRefreshState from reaching a page that no longer exists.
        mViews.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The mode flag is read per page, so pages made before and after a mode change can hold
        // different holder types.
        if (ActSportHistory.WITCH_MODE_TO_SHOWE == 1) {
            mHolder = new MyHistoryHolder();
        } else {
            mHolder = new MyHistoryHolder2();
        }
        mViews.put(position, mHolder);
        // The root view is both added and returned as the key, matching isViewFromObject.
        container.addView(mHolder.getItemView());
        return mHolder.getItemView();
    }


    /**
     * A null list is ignored; otherwise the reply is used only if position is still the current
     * page. Chart mode rebuilds all four arrays and redraws that page; list mode passes the list
     * to that page's holder. An empty list still installs zero-length arrays, so refreshChart
     * takes its data branch with a null x scale from copyMonthScale.
     */
    public void setData(ViewPager vp, SportsHistoryBean eds, int position) {

        List<SportsHistoryBean.DataEntity> list = eds.getData();
        if (list != null) {
            mCurrentPosition = vp.getCurrentItem();
            if (mCurrentPosition == position) {
                if (ActSportHistory.WITCH_MODE_TO_SHOWE == 1) {

                    steps = new int[list.size()];
                    kcal  = new int[list.size()];
                    distance  = new int[list.size()];
                    time  = new Date[list.size()];

                    //设置x轴的判断时间
                    for (int i = 0; i < list.size(); i++) {
                        steps[i] = list.get(i).getSteps();
                        // DecimalFormat("0") rounds half-even to a whole number before parseInt,
                        // e.g. 12.6 gives 13, 12.5 gives 12 and 13.5 gives 14; distance is rounded
                        // the same way.
                        kcal [i] = Integer.parseInt(new DecimalFormat("0").format(list.get(i).getCalories()));
                        distance [i] = Integer.parseInt(new DecimalFormat("0").format(list.get(i).getDistance()));
                        // yyyy-MM-dd parses to local midnight, so only the day moves a point along
                        // the x axis.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            time[i] = sdf.parse(list.get(i).getDate_time());

                        } catch (ParseException e) {
                            // On a parse failure the trace is printed and that slot stays null.
                            e.printStackTrace();
                        }
                    }
                    // The holder is looked up only after the arrays are complete, because
                    // refreshChart reads them.
                    chartHolder = (MyHistoryHolder) mViews.get(position);
                    chartHolder.refreshChart();
                } else {
                    listHolder = (MyHistoryHolder2) mViews.get(position);
                    // List mode hands over the raw list; no arrays are built.
                    listHolder.setData(list, position);
                }
            }
        }

    }



    public synchronized float[] copyMonthScale(Date[] src, int tCount) {
        // Shortcut for ascending output.
        return copyMonthScale(src, tCount, false);
    }

    // Converts each date to minutes within the month, divided by tCount
    public synchronized float[] copyMonthScale(Date[] src, int tCount, boolean isDesc) {
        float[] dest = null;
        if (src != null && src.length != 0) {
            dest = new float[src.length];
            if (isDesc) {
                for (int i = 0; i < src.length; ++i) {
                    // getDate is the day of the month (1 to 31) and the deprecated getters use the
                    // default time zone; with isDesc the last date lands at index 0, e.g. three
                    // dates fill dest[2], dest[1], dest[0] in turn.
                    float a = ((src[i]).getDate() + 0) * 24 * 60 + (src[i]).getHours() * 60 + (src[i]).getMinutes();
                    dest[src.length - i - 1] = a / tCount;

                }
            } else {
                for (int i = 0; i < src.length; ++i) {
                    float a = ((src[i]).getDate() + 0) * 24 * 60 + (src[i]).getHours() * 60 + (src[i]).getMinutes();
                    dest[i] = a / tCount;
                }
            }
        }
        // Null for a null or empty src.
        return dest;
    }

    //刷新数据
    public void refreshData(final String date, int position) {
        // The page index, as a string, is the tag onDataChanged parses back to pick the page.
        SportsHistoryHelper requestHelper = new SportsHistoryHelper(DensityUtil.getAppContext(), position + "");
        requestHelper.setUiDataListener(this);
        // Sends the login token and profile id from the app's login info, plus the month string.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {

                put("token", DensityUtil.getAppContext().getLoginInfo().getToken());
                put("profile_id", DensityUtil.getAppContext().getLoginInfo().getProfile_id());
                put("month", date);
            }
        };
        TLog.e("jdoeHistory", "date:" + date);
        requestHelper.sendGETRequest(URLs.SPORT_HISTORY_MONTH, params);

    }


    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Logs the raw reply before parsing.
        TLog.e("jdoe", "data:" + data.toString());
        Gson gson = new Gson();
        // data must be the JSON body as a String, or the cast throws.
        SportsHistoryBean eds = gson.fromJson((String) data, SportsHistoryBean.class);
        // Applied to the page named by the request tag, so a reply for a page no longer on screen
        // is discarded by setData.
        setData(vp, eds, Integer.parseInt(thread_tag));
        // Closes the indicator of the page on screen, which after a swipe may not be the page that
        // asked.
        changeRefreshState();

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors carry no page tag, so the page on screen is the one closed.
        changeRefreshState();
    }

    /**
     * Looks up the page on screen; if it is missing from mViews nothing is closed.
     */
    private void changeRefreshState() {
        if (ActSportHistory.WITCH_MODE_TO_SHOWE == 1) {
            chartHolder = (MyHistoryHolder) mViews.get(vp.getCurrentItem());
            if (chartHolder != null) {
                chartHolder.pr_scrollview.onPullDownRefreshComplete();
            }
        } else {
            listHolder = (MyHistoryHolder2) mViews.get(vp.getCurrentItem());
            if (listHolder != null) {
                listHolder.lv_history.onPullDownRefreshComplete();
            }
        }
    }

    /**
     * List page: a pull-to-refresh ListView whose rows come from MyHistorySportLVAdapter over this
     * holder's data.
     */
    class MyHistoryHolder2 extends BaseHolder<List<SportsHistoryBean.DataEntity>> {


        PullToRefreshListView lv_history;
        private ListView lv_list;

        @Override
        public View initRootView() {
            View view = View.inflate(ctx, R.layout.sports_vp_list, null);
            return view;
        }

        @Override
        protected void initWidget() {
            lv_history = bindView(R.id.sports_lv_history);
            lv_list = lv_history.getRefreshableView();
            lv_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Without a network the indicator closes at once, but execution continues and
                    // the request is still sent.
                    if (!DensityUtil.getAppContext().isNetworkConnected()) {
                         changeRefreshState();
                    }
                    // The context must be an ActSportHistory, which maps a page index to its month
                    // string.
                    ActSportHistory ash = (ActSportHistory) ctx;
                    String format = "yyyy-MM-dd HH:mm";
                    lv_history.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                    // Month and tag come from position as seen by this holder, not from
                    // vp.getCurrentItem() as in the chart holder.
                    refreshData(ash.getCurrentPageTime(position), position);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                }
            });
        }

        @Override
        protected void display() {
            // A new row adapter is created over mData on every display call.
            lv_list.setAdapter(new MyHistorySportLVAdapter(mData, ctx));
        }
    }

    /**
     * Chart page: a pull-to-refresh ScrollView holding three Draw_Line charts for steps, calories
     * and distance that share one x scale.
     */
    public class MyHistoryHolder extends BaseHolder {


        public PullToRefreshScrollView pr_scrollview;

        Draw_Line dl_step;
        Draw_Line dl_kcal;
        Draw_Line dl_m;

        @Override
        public View initRootView() {
            // Reuses the sleep page's pull-to-refresh layout; the sport charts come from a
            // separate layout inflated into its ScrollView.
            View view = View.inflate(ctx, R.layout.sports_sleep_history_pulltorefresh, null);
            return view;
        }

        @Override
        protected void initWidget() {
            pr_scrollview = bindView(R.id.sleep_refresh_history);
            ScrollView scrollView = pr_scrollview.getRefreshableView();
            // The chart layout is inflated straight into the ScrollView, which becomes its parent,
            // so the three charts are found under the returned view.
            View view_health_data = View.inflate(ctx, R.layout.sports_history_chart, scrollView);
            dl_step = (Draw_Line) view_health_data.findViewById(R.id.dl_step_chart);
            dl_kcal = (Draw_Line) view_health_data.findViewById(R.id.dl_kcal_chart);
            dl_m = (Draw_Line) view_health_data.findViewById(R.id.dl_m_chart);

            pr_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (!DensityUtil.getAppContext().isNetworkConnected()) {
                        changeRefreshState();
                    }
                    ActSportHistory ash = (ActSportHistory) ctx;
                    String format = "yyyy-MM-dd HH:mm";
                    pr_scrollview.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                    // The month and the tag are both taken from the page on screen.
                    int page = vp.getCurrentItem();
                    refreshData(ash.getCurrentPageTime(page), page);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                }
            });
        }

        @Override
        protected void display() {

        }


        /**
         * Draws from the adapter's shared arrays, so it shows whatever the last accepted reply
         * left there.
         */
        public void refreshChart (){
            if (time!=null) {
                // 60*24*35 = 50400 minutes, 35 days; the 10th at midnight gives 14400/50400 ≈
                // 0.286, and even the 31st at 23:59 stays below 1, about 0.914.
                float[] uploadtimeScale = copyMonthScale(time,60*24*35);
                // All three charts get the same x positions; only the value arrays differ.
                dl_step.setValue(steps,uploadtimeScale);
                dl_step.setTable(5, 6, 5, 0, 1, 1);
                dl_step.invalidate();

                dl_kcal.setValue(kcal,uploadtimeScale);
                dl_kcal.setTable(5, 6, 5, 0, 1, 1);
                dl_kcal.invalidate();

                dl_m.setValue(distance,uploadtimeScale);
                dl_m.setTable(5, 6, 5, 0, 1, 1);
                dl_m.invalidate();
            } else {
                // No data yet, so each chart gets its own default grid, with different arguments
                // per chart.
                dl_step.setDefaultTable(5, 6, 0f, 1200, 200, 1, 0);
                dl_step.invalidate();
                dl_kcal.setDefaultTable(5, 6, 0f, 120, 20, 1, 0);
                dl_kcal.invalidate();
                dl_m.setDefaultTable(5, 6, 0f, 600, 100, 1, 0);
                dl_m.invalidate();
            }
        }

    }
}
