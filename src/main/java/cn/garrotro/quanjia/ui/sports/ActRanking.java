/*
 * Hosts the weekly and monthly ranking fragments in a ViewPager with tabs. The "fragmentID" intent
 * extra, 0 if absent, is given to each fragment through WITCH_VIEW_TO_SHOW when the adapter
 * creates it. Page selections are passed as the page index to an optional OnFragmentSelectListener
 * that a fragment can register with setFragmentLinstener.
 */
package cn.garrotro.quanjia.ui.sports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.sports.ActRankingView;

/**
 * 周月排行榜总Activity.
 */
public class ActRanking extends BaseActControl<ActRankingView> implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ActRanking mSelf=this;
    /**
     * Filled by MyPagerAdapter. The array is allocated in the adapter's constructor, so it exists
     * only after initOperation has set the adapter.
     */
    private BaseDataBindFg[] fgRanks;
    public OnFragmentSelectListener fragmentLinstener;
    private int currentFragmentId;

    public void setFragmentLinstener(OnFragmentSelectListener fragmentLinstener) {
        this.fragmentLinstener = fragmentLinstener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("niujunjie","initOperation()");
        // Read before initOperation, because the adapter copies this value into each fragment it
        // creates.
        currentFragmentId=getIntent().getIntExtra("fragmentID",0);
        initOperation();
    }

    private void initOperation() {
        viewDelegate.setVpAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        viewDelegate.initTabs();
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this,R.id.header_lift_btn);
        viewDelegate.setVpChangeListener(this);
    }

    @Override
    protected Class getDelegateClass() {
        return ActRankingView.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_lift_btn:
                mSelf.finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The listener is optional; with none registered, page changes only move the pager.
        if (fragmentLinstener != null) {
            fragmentLinstener.onFragmentCheck(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = {"周排行榜", "月排行榜"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // One slot per title, so the array has two entries to match getCount.
            fgRanks = new BaseDataBindFg[titles.length];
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
            // FragmentPagerAdapter calls getItem only when a page's fragment is not already held
            // by the fragment manager. Each call builds a new fragment, stores it in its slot and
            // hands it the requested view id.
            if (position == 0) {
                fgRanks[position] = new FgWeekRank();
                fgRanks[position].WITCH_VIEW_TO_SHOW = currentFragmentId;
            } else if (position == 1) {
                fgRanks[position] = new FgMonthRank();
                fgRanks[position].WITCH_VIEW_TO_SHOW = currentFragmentId;
            }
            return fgRanks[position];
        }

    }

    interface OnFragmentSelectListener {
        void onFragmentCheck(int i);
    }
}
