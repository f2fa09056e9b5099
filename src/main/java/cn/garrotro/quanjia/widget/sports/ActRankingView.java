/*
 * Binds the ranking screen: a header that shows a title and a left icon, and a tab strip over a
 * ViewPager. The controller calls create and initWidget, then sets the adapter and calls initTabs
 * to link the strip to the pager and style it. The pager is public, so callers can also reach it
 * directly.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.widget.PagerSlidingTabStrip;

public class ActRankingView extends AppView {

    private HeadView header;

    public ViewPager rankingpager;
    private PagerSlidingTabStrip tabs;

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.create(inflater, container, savedInstanceState);
        header = new HeadView();
        header.setRootView(rootView);

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.sports_act_ranking;
    }

    @Override
    public void setRootView(View v) {
    }

    @Override
    public void initWidget() {
        initHeader();
        tabs = (PagerSlidingTabStrip) bindView(R.id.private_tabs);
        rankingpager = (ViewPager) bindView(R.id.private_pager);
    }


    /***
     * 初始化头
     */
    private void initHeader() {
        header.initWidget();
        header.setText(HeadView.TV_MID, "排行");
        header.showHeaderView(HeadView.TV_MID);
        header.showHeaderView(HeadView.IV_LEFT);
    }

    /**
     * 初始化tab控件
     */
    public void initTabs() {
        // Indicator height, underline height and text size are given in dp. Each is converted to
        // pixels with DensityUtil for the app context, so they follow the screen density.
        tabs.setViewPager(rankingpager);
        tabs.setIndicatorColorResource(R.color.miao_moment_indicator_color);
        tabs.setIndicatorHeight(DensityUtil.dip2px(DensityUtil.getAppContext(), 3));
        // A transparent divider color hides the lines between tabs.
        tabs.setDividerColorResource(android.R.color.transparent);
        tabs.setUnderlineHeight(DensityUtil.dip2px(DensityUtil.getAppContext(), 1));
        tabs.setUnderlineColorResource(R.color.miao_moment_indicator_color);
        tabs.setTextSize(DensityUtil.dip2px(DensityUtil.getAppContext(), 14));
    }

    /****
     * 设置适配器
     *
     * @param adapter
     */
    public void setVpAdapter(PagerAdapter adapter) {
        rankingpager.setAdapter(adapter);
    }

    /***
     * 设置监听事件
     * @param m
     * @param <T>
     */
    public <T extends ViewPager.OnPageChangeListener> void setVpChangeListener(T m) {
        // setOnPageChangeListener keeps only one listener, so each call replaces the previous one.
        rankingpager.setOnPageChangeListener(m);
    }
}
