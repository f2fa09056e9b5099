/*
 * Pager adapter for the sleep screen, with FgSleep.VPCOUNT pages. instantiateItem builds or reuses
 * a FgVpItemSleepView per position and keys the page by its root view. setData fills that view
 * once a day's EveryDaySleep arrives, but only for the page now shown. dealData turns the raw
 * durations into hours and the quality code into a label before the values reach the text and
 * chart.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.EveryDaySleep;
import cn.garrotro.quanjia.ui.sports.FgSleep;
import cn.garrotro.quanjia.widget.sports.FgVpItemSleepView;

import java.util.HashMap;
import java.util.Map;

public class SleepVpAdapter extends PagerAdapter {
    private Context ctx;
    /**
     * Views by pager position; an entry exists only between instantiateItem and destroyItem, so
     * setData finds nothing for pages the pager has released.
     */
    public SparseArray<FgVpItemSleepView> mViews = new SparseArray<FgVpItemSleepView>();
    private int mCurrentPosition;
    public FgVpItemSleepView fsv;
    private float totalTime, effectTime;
    private String sleepQuality;

    public SleepVpAdapter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return FgSleep.VPCOUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page's root view as its
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mViews.remove(position);
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (null != mViews.get(position)) {
            fsv = mViews.get(position);
        } else {
            fsv = new FgVpItemSleepView(ctx);
            mViews.put(position, fsv);
        }
        container.addView(fsv.getRootView());
        return fsv.getRootView();
    }

    public void setData(ViewPager vp, EveryDaySleep eds, int position) {
        mCurrentPosition = vp.getCurrentItem();

        // Data for a page that is no longer current, or a response without data, is dropped and
        // the page stays as it was.
        if (mCurrentPosition != position || eds.getData() == null) {
            return;
        }
        fsv = mViews.get(position);
        Map<Integer, String> m = new HashMap<Integer, String>();
        effectTime = eds.getData().getEffect_duration();//有效时长
        totalTime = eds.getData().getDuration();//总时长
        sleepQuality = eds.getData().getQuality();

        // Must run before the map is built, because it rewrites effectTime, totalTime and
        // sleepQuality in place.
        dealData();


        m.put(R.id.tv_valid_sleep, String.format("%.1f", effectTime) + "小时");
        m.put(R.id.tv_total_sleep, String.format("%.1f", totalTime) + "小时");
        m.put(R.id.tv_sleep_quality, sleepQuality);
        //开始刷新数据
        if (fsv != null) {

            fsv.setText(m);
            // Receives the durations already in hours; e.g. 25200 and 28800 seconds arrive as 7.0
            // and 8.0.
            fsv.setDrawChartData(effectTime, totalTime);

        }

    }

    /**
     * 数据处理
     */
    private void dealData() {
        effectTime = effectTime / 3600f;
        totalTime = totalTime / 3600f;
        // "1", "2" and "3" become display labels, null takes the same label as "2", and any other
        // code is shown unchanged.
        if (null != sleepQuality && sleepQuality.equals("1")) {
            sleepQuality = "很好";
        } else if (null != sleepQuality && sleepQuality.equals("2")) {
            sleepQuality = "良好";
        } else if (null != sleepQuality && sleepQuality.equals("3")) {
            sleepQuality = "差";
        } else if (sleepQuality == null) {
            sleepQuality = "良好";
        }


    }

}
