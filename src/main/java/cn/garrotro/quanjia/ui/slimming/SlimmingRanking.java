/*
 * Hosts the slimming ranking screen, which has a header with a back action and a two-tab pager
 * whose pages are SlimmingRankingState fragments. onCreate reads the int "type" extra and then
 * builds the pager. Each page fragment gets that type plus a mode equal to its tab position plus
 * one, so the weekly tab asks for mode 1 and the monthly tab for mode 2. The fragments report
 * their own page timing, and this activity only reports resume and pause to the Baidu and Umeng
 * statistics services.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class SlimmingRanking extends BaseFragmentActivity implements View.OnClickListener,
        HeaderView.HeaderViewListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    /**
     * Holds the fragment most recently built by getItem for each tab; the array is sized to the
     * tab count in the adapter's constructor.
     */
    private SlimmingRankingState[] cardFragments;

    private HeaderView mHeaderView;

    private static final String TAG = "MovementRanking";

    public static final int RANK_WEEK = 0, RANK_MONTH = 1;

    public static final int XUEYA    = 0;
    public static final int XUETANG  = 1;
    public static final int TIZHONG  = 2;
    public static final int YUNDONG  = 3;
    public static final int SHUIMIAN = 4;
    public static final int MY_HEALTH = 5;

    public static final int MAX_NAME = 6;

    /**
     * The int "type" extra from the starting Intent, passed unchanged to every page fragment.
     */
    private int type;

    /**
     * Finishes on back and returns true for every key code, so no key event goes on to the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return bResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Umeng's automatic activity duration tracking is turned off before the activity is
        // created, leaving page timing to the fragments' onPageStart and onPageEnd calls.
        MobclickAgent.openActivityDurationTrack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movement_ranking);
        // init runs first so that type is set before the pager can ask the adapter for pages.
        init();
        initview();
    }

    public void init() {
        Intent intent = this.getIntent();
        // Throws if the Intent carries no extras bundle; a bundle without "type" yields 0.
        type = intent.getExtras().getInt("type");
    }

    public void initview() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.private_tabs);
        pager = (ViewPager) findViewById(R.id.private_pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("排行");
        mHeaderView.setHeaderViewListener(SlimmingRanking.this);

        tabs.setViewPager(pager);
        tabs.setIndicatorColorResource(R.color.miao_moment_indicator_color);
        tabs.setIndicatorHeight(Util.dip2px(this, 3));
        tabs.setDividerColorResource(android.R.color.transparent);
        tabs.setUnderlineHeight(Util.dip2px(this, 1));
        tabs.setUnderlineColorResource(R.color.miao_moment_indicator_color);
        tabs.setTextSize(Util.dip2px(this, 14));

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean pageSelected = false;

            int currentPage;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        pageSelected = false;
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected = true;

            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab 0 is the weekly board and tab 1 the monthly board; the titles are padded with
         * full-width spaces.
         */
        private String[] titles = { "　 周排行榜　 ", "　 月排行榜　 " };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            cardFragments = new SlimmingRankingState[titles.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Mode is position + 1, so position 0 gives mode 1 and position 1 gives mode 2.
            // FragmentPagerAdapter calls this only when the tab's fragment is not already held by
            // the FragmentManager, so the array keeps the latest instance built here.
            cardFragments[position] = SlimmingRankingState.newInstance(type, position + 1);
            return cardFragments[position];
        }

    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to both Baidu StatService and Umeng in matching pairs.
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header's back action closes the screen, the same as the back key.
        finish();
    }


}
