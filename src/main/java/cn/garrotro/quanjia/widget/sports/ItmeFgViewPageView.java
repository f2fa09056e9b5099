/*
 * Gives its AppView base the sports_fg_viewpager layout id and, in initWidget, looks up that
 * layout's ViewPager into vp_everyDay for callers.
 */
package cn.garrotro.quanjia.widget.sports;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.garrotro.quanjia.R;

public class ItmeFgViewPageView extends AppView{
    public ViewPager vp_everyDay;
    @Override
    public int getRootLayoutId() {
        return R.layout.sports_fg_viewpager;
    }

    @Override
    public void setRootView(View rootview) {

    }

    @Override
    public void initWidget() {
        vp_everyDay=(ViewPager)bindView(R.id.vp_everyday);
    }


}
