/*
 * Shows monthly sleep history in a ViewPager whose last page is the current month, with earlier
 * pages stepping back one month each. When a page settles, the month label is updated and, if the
 * user is logged in, that month's data is requested. The request tag carries the page index, so
 * onDataChanged knows which page to fill and under which month key to save the raw response in
 * CatcheFile. A popup menu opens the sleep ranking, toggles the static chart/list mode by
 * rebuilding the adapter, or opens a share dialog.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.sports.HistorySleepVpAdapter;
import cn.garrotro.quanjia.bean.sports.SleepHistoryBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.SleepHistoryHelper;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.widget.sports.ActHistoryView;
import cn.garrotro.quanjia.widget.sports.MovementPopupWindow;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;

public class ActSleepHistory extends BaseActControl<ActHistoryView> implements View.OnClickListener, ViewPager.OnPageChangeListener, DomCallbackListener {

    private HistorySleepVpAdapter adapter;
    private AppContext app;
    private ViewPager viewPager;
    private ActSleepHistory mSelf=this;
    /**
     * Static, so the chosen mode is shared by every instance and carries over to the next time
     * this screen opens.
     */
    public static int WITCH_MODE_TO_SHOWE=ActSleepHistory.MODE_CHART;
    public int mCurrentPosition;
    /**
     * 3650 pages with index 3649 as the current month; page p is (3649 - p) months back.
     */
    public static final int VPCOUNT = 3650;
    public static final int FIRST_PAGE_POSITION = 3649;
    private String date;
    public static final int MODE_CHART=1;
    public static final int MODE_LIST=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        // 将当前日期放在viewpager最后一个位置
        initOperation();
    }

    private void initOperation() {
        viewDelegate.header.setText(2, "睡眠历史数据");
        viewPager=viewDelegate.vp_history;
        adapter=new HistorySleepVpAdapter(mSelf,viewPager);
        viewDelegate.setVpAdapter(adapter);
        // Starts on the newest page, so the user scrolls back into history.
        viewDelegate.setVpCurrentItem(FIRST_PAGE_POSITION);
        viewDelegate.changeTime(AjaxXml.Get_Date("now", "YY04-MM-DD"));
        // Built before any click, because showPopupWindow and itemsOnClick both use it.
        menuWindow = new MovementPopupWindow(this, itemsOnClick);
    }

    @Override
    protected Class getDelegateClass() {
        return ActHistoryView.class;
    }

    @Override
    protected void bindEvenListener() {
        viewDelegate.setOnClickListener(this
                , R.id.ib_before
                , R.id.ib_after
                , R.id.tv_backtoday
                , R.id.header_lift_btn
                , R.id.header_right_btn
        );
        viewDelegate.vp_history.setOnPageChangeListener(this);
    }


    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which fits in an int before widening to long.
     */
    static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backtoday:
                viewDelegate.setVpCurrentItem(FIRST_PAGE_POSITION);
                break;
            case R.id.ib_before:
                // Stops at page 0 at the start, and at FIRST_PAGE_POSITION at the end, so the
                // pager never moves past the current month.
                if (mCurrentPosition > 0) {
                    viewDelegate.setVpCurrentItem(mCurrentPosition - 1);
                }
                break;
            case R.id.ib_after:
                if (mCurrentPosition < FIRST_PAGE_POSITION) {
                    viewDelegate.setVpCurrentItem(mCurrentPosition + 1);
                }
                break;
            case R.id.header_lift_btn:
                mSelf.finish();
                break;
            case R.id.header_right_btn:

                showPopupWindow();
                break;
        }
    }

    private MovementPopupWindow menuWindow;
    /**
     * 覆写菜单窗口的按钮实现按钮功能
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.movement_ll_ranking:
                    Intent intent = new Intent(ActSleepHistory.this, ActRanking.class);
                    intent.putExtra("fragmentID", ActSportsAndSleep.FG_SLEEP);
                    startActivity(intent);
                    break;
                case R.id.movement_ll_history:
                    // Each branch flips the static mode, then sets a new adapter and restores
                    // mCurrentPosition, so the same month is shown in the other mode.
                    if (WITCH_MODE_TO_SHOWE==MODE_LIST){
                        WITCH_MODE_TO_SHOWE=MODE_CHART;
                        adapter=new HistorySleepVpAdapter(mSelf,viewPager);
                        viewDelegate.setVpAdapter(adapter);
                        viewDelegate.setVpCurrentItem(mCurrentPosition);

                    } else {
                        WITCH_MODE_TO_SHOWE=MODE_LIST;
                        adapter=new HistorySleepVpAdapter(mSelf,viewPager);
                        viewDelegate.setVpAdapter(adapter);
                        viewDelegate.setVpCurrentItem(mCurrentPosition);
                    }

                    break;
                case R.id.movement_ll_share:
                    ShareDialog sd = new ShareDialog(mSelf, true, 2, 4);
                    sd.setSecond_rowGone();
                    sd.show();
                    break;
            }
            // Every menu choice closes the popup, including clicks on ids the switch does not
            // handle.
            menuWindow.dismiss();
        }
    };

    private void showPopupWindow() {
        View view = viewDelegate.get(R.id.header_right_btn);
        // showAsDropDown aligns the popup's left edge with the anchor. Shifting left by popupWidth
        // - anchorWidth + 10 puts the popup's right edge 10 px inside the anchor's right edge; a
        // 300 px popup and a 60 px anchor give a shift of 250.
        int xoffInPixels = menuWindow.getWidth() - view.getWidth() + 10;
        if (WITCH_MODE_TO_SHOWE==MODE_LIST) {
            // The menu item names the mode the user would switch to, not the current one.
            menuWindow.tv_history.setText("历史曲线");
        } else {
            menuWindow.tv_history.setText("列表展示");
        }
        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 means the page has settled, so the label and the data load follow only
        // settled pages, not every drag frame.
        if (positionOffset == 0) {
            ChangeTime(position);
            mCurrentPosition=position;
            if (position==FgSport.FIRST_PAGE_POSITION){
                viewDelegate.setIbAfterBg(R.drawable.sports_go_hide);
            }else {
                viewDelegate.setIbAfterBg(R.drawable.sports_btn_control_right_selector);
            }
            // Data is fetched only for a logged-in user, because the request needs the login token
            // and profile id.
            if (app.isLogin()){
                refreshData(getCurrentPageTime(position), position);
            }
        }
    }


    @Override
    public void onPageSelected(int position) {
       mCurrentPosition = position;
        ChangeTime(position);
        // This ViewPager reports no scroll for a jump to a page, so the selected page is loaded
        // here once it is laid out.
        viewPager.post(new Runnable() {
            public void run() {
                onPageScrolled(position, 0f, 0);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshData(String date, int position) {
        // The page index is used as the request tag, and onDataChanged parses it back to find the
        // page.
        SleepHistoryHelper requestHelper = new SleepHistoryHelper(app, "" + position);
        requestHelper.setUiDataListener(this);
        String cacheDate = null;

            boolean getCache = false;
            TLog.e("niujunjie","CacheDate:"+date);
            if (date.equals(TimeUtil.getTodayDate())) {
            }

            // getCache is never set to true, so every page is fetched from the network.
            if (getCache) {
                onDataChanged("sleep_history_cache_data", cacheDate);
                TLog.e("niujunjie","数据从缓存中获取");
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>() {
                    {
                        put("token", app.getLoginInfo().getToken());
                        put("profile_id", app.getLoginInfo().getProfile_id());
                        // Adds elder_profile_id only when the launching intent supplied a
                        // non-empty "old_id"; otherwise the logged-in user's own data is
                        // requested.
                        String old_id = getIntent().getStringExtra("old_id");
                        if (!TextUtils.isEmpty(old_id)) {
                            put("elder_profile_id", old_id);
                        }
                        // Month in yyyy-MM form, as built by getCurrentPageTime.
                        put("month", date);
                    }
                };
                TLog.e("niujunjieHistory","date:"+date);

                requestHelper.sendGETRequest(URLs.SLEEP_HISTORY_MONTH, params);
            }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        TLog.e("niujunjieHistory", "data:" + data.toString());
        Gson gson = new Gson();
        SleepHistoryBean history=gson.fromJson((String) data,SleepHistoryBean.class);
        if (thread_tag=="sports_cache_data"){
            adapter.setData(viewPager,history,viewPager.getCurrentItem());
        }else {
            // For network replies the tag is the page index, so the data goes to the page that
            // requested it even if the user has since moved on.
            adapter.setData(viewPager,history,Integer.parseInt(thread_tag));
        }
        // The raw response is written to CatcheFile on a background thread, keyed by profile id
        // followed by the page's yyyy-MM month.
        new Thread(){
            @Override
            public void run() {
                String response= (String)data;
                if(thread_tag!="sports_cache_data"){
                    String time=getCurrentPageTime(Integer.parseInt(thread_tag));
                    CatcheFile.putString(app.getLoginInfo().getProfile_id()+time, response);

                }
            }
        }.start();

    }

    /**
     * Errors are ignored, so no data is set for the failed page.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {

    }

    /**
     * Steps the calendar back (3649 - position) months and formats it as yyyy-MM. Position 3647
     * from a current month of 01 gives 11 of the previous year. It also stores the result in the
     * date field.
     */
    public String getCurrentPageTime(int position){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -(FIRST_PAGE_POSITION-position));

        String month = String.format("%02d",c.get(Calendar.MONTH) + 1);
        String year=""+c.get(Calendar.YEAR);
        return date=year+"-"+month;
    }

    /**
     * Same month arithmetic as getCurrentPageTime, but the result goes to the view's month label.
     */
    private void ChangeTime(int position) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -(FIRST_PAGE_POSITION-position));

        String month = String.format("%02d",c.get(Calendar.MONTH) + 1);
        String year=""+c.get(Calendar.YEAR);
        date=year+"-"+month;
        viewDelegate.changeTime(date);
    }
}
