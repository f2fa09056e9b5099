/*
 * Shows a member's monthly exercise history in a ViewPager of 3650 pages, one per month. The last
 * page, 3649, is the current month, and each earlier page is one month further back. When a page
 * settles, the header shows its yyyy-MM and, if the user is logged in, refreshData requests that
 * month, tagging the request with the page index. onDataChanged parses the JSON, hands it to the
 * adapter for that page and writes the raw response to CatcheFile under the profile id plus the
 * month. A header popup switches between chart and list modes through the static
 * WITCH_MODE_TO_SHOWE, and can also open the ranking screen or share.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.sports.HistorySportVpAdapter;
import cn.garrotro.quanjia.bean.sports.SportsHistoryBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.SportsHistoryHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.widget.sports.ActHistoryView;
import cn.garrotro.quanjia.widget.sports.MovementPopupWindow;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;

public class ActSportHistory extends BaseActControl<ActHistoryView> implements View.OnClickListener, ViewPager.OnPageChangeListener, DomCallbackListener {
    private String date;
    public AppContext app;
    private ViewPager viewPager;
    /**
     * Index of the current month; page p shows the month FIRST_PAGE_POSITION - p months back.
     */
    public static final int FIRST_PAGE_POSITION = 3649;
    public static final int VPCOUNT = 3650;
    /**
     * Static, so the chosen mode is shared by all instances and kept after this screen closes, for
     * as long as the process lives.
     */
    public static int WITCH_MODE_TO_SHOWE = 1;
    /**
     * Last settled or selected page, used by the arrow buttons and the mode switch.
     */
    public int mCurrentPosition;
    private HistorySportVpAdapter adapter;
    private MovementPopupWindow menuWindow;
    public static final int MODE_CHART = 1;
    public static final int MODE_LIST = 2;
    private ActSportHistory mSelf = this;
    private long dateTime = 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();//上下文对象
        initOperation();//初始化操作
    }

    /**
     * 设置header  初始化ViewPager 设置ViewPager adp数据
     */
    private void initOperation() {
        //headerbar
        viewDelegate.header.setText(2, "运动历史数据");
        //初始化ViewPager
        viewPager = viewDelegate.vp_history;
        adapter = new HistorySportVpAdapter(mSelf, viewPager);
        viewDelegate.setVpAdapter(adapter);
        // Starts on the current month and shows it in the header before any scroll event.
        viewDelegate.setVpCurrentItem(FIRST_PAGE_POSITION);//设置当前位置position
        ChangeTime(FIRST_PAGE_POSITION);
        //初始化popupwindow
        menuWindow = new MovementPopupWindow(this, itemsOnClick);
        isoldPeopleCome();
    }

    @Override
    protected Class getDelegateClass() {
        return ActHistoryView.class;
    }

    @Override
    protected void bindEvenListener() {

        viewDelegate.setOnClickListener(this, R.id.ib_before, R.id.ib_after, R.id.tv_backtoday, R.id.header_lift_btn, R.id.header_right_btn);
        viewDelegate.vp_history.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backtoday://返回本月显示数据
                viewDelegate.setVpCurrentItem(FIRST_PAGE_POSITION);
                break;
            case R.id.ib_before://根据position值 判断是跳入上一页还是显示按钮不能使用状态
                // These bounds keep the index within 0..FIRST_PAGE_POSITION, so the forward arrow
                // cannot move past the current month.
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

    private void showPopupWindow() {
        View view = viewDelegate.get(R.id.header_right_btn);
        // Shifts the popup left so its right edge ends 10 px inside the anchor's right edge. A 300
        // px menu under a 60 px button gives 250, so the popup spans from 250 px left of the
        // button to 50 px past its left edge.
        int xoffInPixels = menuWindow.getWidth() - view.getWidth()+10;

        // The menu item offers the mode that is not currently shown.
        if (WITCH_MODE_TO_SHOWE == MODE_LIST) {
            menuWindow.tv_history.setText("历史曲线");
        } else {
            menuWindow.tv_history.setText("列表展示");
        }
        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
    }

    /**
     * ChangeTime ibBefore ibafter选择图标
     */
    private void ChangeTime(int position) {
        Calendar c = Calendar.getInstance();
        // Moves back FIRST_PAGE_POSITION - position months from now, so position 3647 gives two
        // months ago. Calendar carries across years, so March minus 4 months becomes November of
        // the previous year.
        c.add(Calendar.MONTH, -(FIRST_PAGE_POSITION - position));
        String month = String.format("%02d", (c.get(Calendar.MONTH) + 1));
        String year = c.get(Calendar.YEAR) + "";
        date = year + "-" + month;
        viewDelegate.changeTime(date);
    }


    /**
     * 按月请求运动历史数据
     */
    public void refreshData(String date, final int position) {
        // The page index becomes the helper's tag string. It returns as thread_tag in
        // onDataChanged and chooses the page that receives the data.
        SportsHistoryHelper requestHelper = new SportsHistoryHelper(app, "" + position);
        requestHelper.setUiDataListener(this);
        String cacheDate = null;
        boolean getCache = false;
        TLog.e("devlog", "CacheDate:" + date);
        if (!date.equals(TimeUtil.getTodayDate())) {
        }

        if (getCache) {
            onDataChanged("sports_history_cache_data", cacheDate);
            TLog.e("devlog", "数据从缓存中获取");
        } else {//发送网络请求
            // Query: token, profile id, the viewed elder's id when the old_id extra is present and
            // non-empty, and the month as yyyy-MM.
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
                String old_id = getIntent().getStringExtra("old_id");
                if (!TextUtils.isEmpty(old_id)) {
                    put("elder_profile_id", old_id);
                }

                put("month", date);
            }};

            TLog.e("devlogHistory", "date:" + date);
            requestHelper.sendGETRequest(URLs.SPORT_HISTORY_MONTH, params);
        }
    }


    /**
     * ViewPager Listener 三个方法
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A zero offset means the pager rests exactly on position, so the month loads when the
        // pager settles rather than on intermediate scroll frames.
        if (positionOffset == 0) {
            // Compares with FgSport's FIRST_PAGE_POSITION to hide the forward arrow on that page.
            if (position == FgSport.FIRST_PAGE_POSITION) {
                viewDelegate.setIbAfterBg(R.drawable.sports_go_hide);
            } else {
                viewDelegate.setIbAfterBg(R.drawable.sports_btn_control_right_selector);
            }
            mCurrentPosition = position;
            ChangeTime(position);
            if (app.isLogin()) {
                refreshData(getCurrentPageTime(position), position);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the position and the header at once, before the posted load runs.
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

    @Override
    public void onDataChanged(final String thread_tag, final Object data) {
        Gson gson = new Gson();
        // data is the JSON response string.
        SportsHistoryBean history = gson.fromJson((String) data, SportsHistoryBean.class);
        if (thread_tag == "sports_cache_data") {
            adapter.setData(viewPager, history, viewPager.getCurrentItem());
        } else {
            // thread_tag is the page index sent by refreshData, so the data lands on the page that
            // asked for it even if the user has swiped on.
            adapter.setData(viewPager, history, Integer.parseInt(thread_tag));
        }

        // The cache write runs on a new thread, off the thread that delivered the response. The
        // key is the profile id followed by the page's yyyy-MM.
        new Thread() {
            @Override
            public void run() {
                String response = (String) data;
                if (thread_tag != "sports_cache_data") {
                    String time = getCurrentPageTime(Integer.parseInt(thread_tag));
                    CatcheFile.putString(app.getLoginInfo().getProfile_id() + time, response);
                }
            }
        }.start();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {

    }

    /**
     * ViewPager 对应的时间
     */
    public String getCurrentPageTime(int position) {
        // Same month arithmetic as ChangeTime, but it also stores the result in the date field and
        // returns it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -(FIRST_PAGE_POSITION - position));
        String month = String.format("%02d", (c.get(Calendar.MONTH) + 1));
        String year = c.get(Calendar.YEAR) + "";
        date = year + "-" + month;
        return date;
    }

    /**
     * popupwindow 监听事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (!app.isLogin()) {
                MyToast.showToast("请先登录");
            } else {
                switch (v.getId()) {

                    case R.id.movement_ll_history:
                        // Either branch flips the static mode and installs a fresh adapter so the
                        // pages are rebuilt, then returns to the same month.
                        if ((ActSportHistory.WITCH_MODE_TO_SHOWE) == ActSportHistory.MODE_LIST) {
                            ActSportHistory.WITCH_MODE_TO_SHOWE = ActSportHistory.MODE_CHART;
                            adapter = new HistorySportVpAdapter(mSelf, viewPager);
                            viewDelegate.setVpAdapter(adapter);
                            viewDelegate.setVpCurrentItem(mCurrentPosition);
                        } else {
                            ActSportHistory.WITCH_MODE_TO_SHOWE = ActSportHistory.MODE_LIST;
                            adapter = new HistorySportVpAdapter(mSelf, viewPager);
                            viewDelegate.setVpAdapter(adapter);
                            viewDelegate.setVpCurrentItem(mCurrentPosition);
                        }

                        break;

                    case R.id.movement_ll_ranking:
                        Intent intent = new Intent(ActSportHistory.this, ActRanking.class);
                        // Passes FG_SPORT as the fragmentID extra.
                        intent.putExtra("fragmentID", ActSportsAndSleep.FG_SPORT);
                        startActivity(intent);
                        break;

                    case R.id.movement_ll_share:
                        ShareDialog sd = new ShareDialog(mSelf, true, 2, 3);
                        sd.setSecond_rowGone();
                        sd.show();
                        break;
                    default:
                        break;
                }
                // The menu closes only when the user is logged in; otherwise it stays open after
                // the toast.
                menuWindow.dismiss();
            }
        }
    };

    /**
     * 判断是否是查看他人 老人端
     */

    public boolean isoldPeopleCome() {
        // True when an old_id extra is present, the same id that refreshData sends as
        // elder_profile_id when non-empty.
        return getIntent().getStringExtra("old_id") != null;
    }
}
