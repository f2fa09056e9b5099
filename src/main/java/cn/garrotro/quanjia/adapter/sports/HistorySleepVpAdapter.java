/*
 * Backs a ViewPager of 3650 monthly sleep-history pages. Each page is built as either a chart page
 * or a list page, chosen by the static ActSleepHistory.WITCH_MODE_TO_SHOWE flag when the page is
 * created. Pulling down a page calls refreshData, which sends a GET for that month tagged with the
 * page index. onDataChanged parses the JSON reply, passes it to setData, and then closes that
 * page's refresh indicator. Live pages are tracked in mViews by index, and chart pages draw from
 * the adapter-level total, effect and time arrays, which setData overwrites on each accepted
 * reply.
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
import cn.garrotro.quanjia.bean.sports.SleepHistoryBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.SleepHistoryHelper;
import cn.garrotro.quanjia.ui.sports.ActSleepHistory;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.Draw_Line;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistorySleepVpAdapter extends PagerAdapter implements DomCallbackListener {
    /**
     * Per-day total sleep in hours, parallel by index to effect and time; one copy is shared by
     * every chart page and replaced wholesale by setData.
     */
    float[] total;
    float[] effect;

    /**
     * Parsed day of each entry; null until the first non-empty chart-mode reply, and while null
     * refreshChart draws the default empty grid instead of data.
     */
    Date[] time;


    /**
     * Holds the newest holder only while instantiateItem runs; it is overwritten for each new
     * page.
     */
    private BaseHolder mHolder;
    int mCurrentPosition;
    private Context ctx;
    /**
     * 滑动管理器
     */
    private ViewPager vp;
    /**
     * Holder of every page now alive, keyed by page index: filled in instantiateItem and cleared
     * in destroyItem, so a lookup for a destroyed page returns null.
     */
    public SparseArray<BaseHolder> mViews = new SparseArray<BaseHolder>();
    private MyHistoryHolder chartHolder;
    private MyHistoryHolder2 listHolder;


    public HistorySleepVpAdapter(Context ctx, ViewPager vp) {
        super();
        this.ctx = ctx;
        this.vp = vp;

    }

    @Override
    public int getCount() {
        // The page count is fixed; the ViewPager only creates and destroys pages near the visible
        // one, so mViews holds just a few entries.
        return 3650;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its root view, the same view instantiateItem adds and returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the holder here is what lets changeRefreshState and setData find nothing for
        // pages that are gone.
        mViews.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The mode flag is read per page, so pages created before and after a mode change can be
        // of different holder types.
        if (ActSleepHistory.WITCH_MODE_TO_SHOWE==1){
            mHolder = new MyHistoryHolder();
        }else {
            mHolder = new MyHistoryHolder2();
        }
        mViews.put(position,mHolder);
        // The root view is both added to the container and returned as the key, which matches
        // isViewFromObject.
        container.addView(mHolder.getItemView());
        return mHolder.getItemView();
    }
    /**
     * List page: a pull-to-refresh ListView whose rows come from MyHistorySleepLVAdapter built
     * over this holder's data.
     */
    public class MyHistoryHolder2 extends BaseHolder<List<SleepHistoryBean.DataEntity>> {


        public PullToRefreshListView lv_history;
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
                    // Without a network the indicator is closed at once, but execution continues
                    // and the request below is still sent.
                    if (!DensityUtil.getAppContext().isNetworkConnected()) {
                        changeRefreshState();
                    }
                    // The context must be an ActSleepHistory, since it supplies the month string
                    // for a page index.
                    ActSleepHistory ash = (ActSleepHistory) ctx;
                    String format = "yyyy-MM-dd HH:mm";
                    lv_history.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                    // The month and the request tag both come from position as seen by this
                    // holder, not from vp.getCurrentItem() as in the chart holder.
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
            lv_list.setAdapter(new MyHistorySleepLVAdapter(mData,ctx));
        }
    }
    /**
     * Chart page: a pull-to-refresh ScrollView holding one Draw_Line that plots total and
     * effective sleep against the day of the month.
     */
    public class MyHistoryHolder  extends BaseHolder {


        public PullToRefreshScrollView pr_scrollview;
        Draw_Line dl_sleep;

        @Override
        public View initRootView() {
            View view = View.inflate(ctx, R.layout.sports_sleep_history_pulltorefresh, null);
            return view;
        }

        @Override
        protected void initWidget() {
            pr_scrollview = bindView(R.id.sleep_refresh_history);
            ScrollView scrollView = pr_scrollview.getRefreshableView();
            // The chart layout is inflated straight into the ScrollView, which becomes its parent,
            // so the returned view is where draw_line1 is searched.
            View view_health_data = View.inflate(ctx, R.layout.sports_sleep_history_chart, scrollView);
            dl_sleep = (Draw_Line) view_health_data.findViewById(R.id.draw_line1);

            pr_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (!DensityUtil.getAppContext().isNetworkConnected()) {
                        changeRefreshState();
                    }
                    ActSleepHistory ash = (ActSleepHistory) ctx;
                    String format = "yyyy-MM-dd HH:mm";
                    pr_scrollview.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
                    // The month and the tag are both taken from the page on screen, so setData
                    // will accept the reply only if that page is still shown.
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
         * Reads the adapter's shared arrays, so it shows whatever the last accepted reply left
         * there, even one fetched for another chart page.
         */
        public void refreshChart (){

            if (time!=null) {
                // 60*24*35 = 50400 minutes, 35 days; the 15th at 12:00 gives (15*1440+720)/50400 ≈
                // 0.443, and the latest possible point, the 31st at 23:59, gives about 0.914, so
                // every x value is below 1.
                float[] uploadtimeScale = copyMonthScale(time,60*24*35);

                // Two series share one x scale, total first and then effective.
                dl_sleep.setValue(new float[][]{total, effect},uploadtimeScale);
                dl_sleep.setTable(5, 6,5, 0, 1, 1);
                dl_sleep.invalidate();
            } else {
                // No data yet, so the chart gets its default empty grid.
                dl_sleep.setDefaultTable(5, 6, 0f, 12, 2, 1, 0);
                dl_sleep.invalidate();
            }
        }

    }

    /**
     * Uses a reply only if position is still the page on screen, so a reply for a page swiped away
     * is ignored. In chart mode it rebuilds the shared arrays and redraws; an empty list leaves
     * the arrays and chart untouched. In list mode it passes the list to that page's holder.
     */
    public void setData(ViewPager vp, SleepHistoryBean eds, int position) {

            List<SleepHistoryBean.DataEntity> list = eds.getData();
            mCurrentPosition=vp.getCurrentItem();
            if (mCurrentPosition==position) {
                if (ActSleepHistory.WITCH_MODE_TO_SHOWE==1){
                 chartHolder = (MyHistoryHolder) mViews.get(position);
                if (list.size()!=0) {

                    total = new float[list.size()];
                    effect = new float[list.size()];
                    time = new Date[list.size()];
                    SimpleDateFormat sdf ;
                    for (int i = 0; i < list.size(); i++) {
                        // Durations are divided by 3600, e.g. 27000 becomes 7.5, the same hours
                        // figure the list rows print.
                        total[i] = list.get(i).getDuration() / 3600f;
                        effect[i] = list.get(i).getEffect_duration() /3600f ;

                        // A yyyy-MM-dd string parses to local midnight, so hours and minutes are
                        // zero and the x position depends only on the day.
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            time[i] = sdf.parse(list.get(i).getDate_time());

                        } catch (ParseException e) {
                            // On a parse failure the trace is printed and that slot stays null.
                            e.printStackTrace();
                        }
                    }
                    // The redraw comes only after all three arrays are filled, since refreshChart
                    // reads them.
                    chartHolder.refreshChart();
                }
            }else {
                listHolder = (MyHistoryHolder2) mViews.get(position);
                listHolder.setData(list,position);
            }
        }

    }




    /**
     * Shortcut for ascending output.
     */
    public synchronized float[] copyMonthScale(Date[] src,int tCount) {
        return copyMonthScale(src, tCount, false);
    }

    // Converts each date to minutes within the month, divided by tCount
    public synchronized float[] copyMonthScale(Date[] src,int tCount, boolean isDesc) {
        float[] dest = null;
        if (src != null && src.length != 0) {
            dest = new float[src.length];
            if (isDesc) {
                for (int i = 0; i < src.length; ++i) {
                    // getDate is the day of the month (1 to 31) and these deprecated getters use
                    // the default time zone; with isDesc the result is reversed, so the last date
                    // lands at index 0.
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
        // The page index, as a string, is the request tag that onDataChanged parses back to pick
        // the page.
        SleepHistoryHelper requestHelper = new SleepHistoryHelper(DensityUtil.getAppContext(), position+"");
        requestHelper.setUiDataListener(this);
        // Sends the login token and profile id from the app's login info, plus the month string
        // for the page.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {

                put("token", DensityUtil.getAppContext().getLoginInfo().getToken());
                put("profile_id", DensityUtil.getAppContext().getLoginInfo().getProfile_id());
                put("month", date);
            }
        };
        TLog.e("jdoeHistory", "date:" + date);
        requestHelper.sendGETRequest(URLs.SLEEP_HISTORY_MONTH, params);

    }


    @Override
    public void onDataChanged(String thread_tag, Object data) {
        Gson gson = new Gson();
        // data must be the JSON body as a String, or the cast throws.
        SleepHistoryBean eds = gson.fromJson((String) data, SleepHistoryBean.class);
        // The reply is applied to the page that asked, taken from the request tag, so setData only
        // accepts it if that page is still current.
        int position = Integer.parseInt(thread_tag);
        setData(vp,eds,position);
        // Closes the indicator on the page that asked, even when setData ignored the reply because
        // another page is now on screen.
        changeRefreshState(position);

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // An error carries no page tag, so only the indicator on the page now on screen is closed.
        changeRefreshState();
    }
    private void changeRefreshState() {
        changeRefreshState(vp.getCurrentItem());
    }

    private void changeRefreshState(int position) {
        // Finds the holder by position; if that page has been destroyed, nothing is
        // closed.
        if (ActSleepHistory.WITCH_MODE_TO_SHOWE==1) {
            chartHolder = (MyHistoryHolder) mViews.get(position);
            if (chartHolder != null) {
                chartHolder.pr_scrollview.onPullDownRefreshComplete();
            }
        }else {
            listHolder = (MyHistoryHolder2) mViews.get(position);
            if (listHolder != null) {
                listHolder.lv_history.onPullDownRefreshComplete();
            }
        }
    }
}
