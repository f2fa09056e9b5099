/*
 * Pager adapter for the sports screen, with FgSport.VPCOUNT pages. Pages come from one lazily
 * created SportsVpHelper and are cached per position until the pager destroys them. setData takes
 * a day's EveryDaySports for the current page and decides whether to fill it from the page
 * position, a stored per-user daily flag, and network and login state. Whether or not it fills the
 * page, it wires the set-target button to the helper.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.EveryDaySports;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.ui.sports.FgSport;
import cn.garrotro.quanjia.ui.sports.IStepSource;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.sports.FgVpItemSportsView;

import java.util.HashMap;
import java.util.Map;

public class SportsVpAdapter extends PagerAdapter {
    private Activity ctx;
    /**
     * Position to page; destroyItem removes entries, so lookups return null for released pages.
     */
    public SparseArray<FgVpItemSportsView> mViews = new SparseArray<FgVpItemSportsView>();
    private int mCurrentPosition;
    private SportsVpHelper svh;
    private FgVpItemSportsView fv;
    private QSportStorage sportStorage;
    private ViewPager vp;

    public SportsVpAdapter(Activity ctx, ViewPager vpSport) {
        this.ctx = ctx;
        vp = vpSport;
        sportStorage = CatcheFile.getSportStorge(ctx);
    }

    @Override
    public int getCount() {
        return FgSport.VPCOUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mViews.remove(position);
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TLog.e("sportsdebug", "instantiateItem被调用了");
        if (null != mViews.get(position)) {
            fv = mViews.get(position);
        } else {
            // One helper serves every page, both as item factory and as the click listener set in
            // setData.
            if (svh == null) {
                svh = new SportsVpHelper(ctx, vp);
            }
            fv = svh.createItem();
            mViews.put(position, fv);
        }
        container.addView(fv.getRootView());
        return fv.getRootView();
    }

    public void setData(ViewPager vp, EveryDaySports eds, int position, IStepSource is) {

        mCurrentPosition = vp.getCurrentItem();
        sportStorage = CatcheFile.getSportStorge(ctx);
        // Flag keyed by a state prefix, the login uid and today's date; only "1" lets first-page
        // data show while online and logged in.
        String str = (String) sportStorage.mData.get(CatcheFile.
                INPUT_DATA_STATE + DensityUtil.getAppContext().getLoginUid() + TimeUtil.getTodayDate());

        if (mCurrentPosition != position || eds.getData() == null) {
            return;
        }
        fv = mViews.get(position);//取出对象
        String steps = eds.getData().getSteps();//步数
        String target = eds.getData().getTarget();//目标步数
        String distance = eds.getData().getDistance();//距离 米
        String calorie = eds.getData().getCalories();//卡路里

        // First page with no steps, distance or calories: only the target is shown, the static
        // SportsVpHelper.target follows it, and the IStepSource is asked to supply data.
        if (steps == null && distance == null && calorie == null && position == FgSport.FIRST_PAGE_POSITION) {
            //第一页没有数据
            fv.setText(R.id.tv_target_step, target == null ? "10000" : target);
            if (target != null)
                fv.target = SportsVpHelper.target = Integer.parseInt(target);

            is.dataToShow();
        } else if (position == FgSport.FIRST_PAGE_POSITION) {
            if (null != str && str.equals("1")) {
                showData(eds, steps, target, distance, calorie);
            } else if (!(DensityUtil.getAppContext().isNetworkConnected() && DensityUtil.getAppContext().isLogin())) {
                //无网络或未登录
                showData(eds, steps, target, distance, calorie);

            }

        } else {
            /**其他页面*/
            showData(eds, steps, target, distance, calorie);
        }


        //无论哪个页面都需要设置OnClickListener

        if (null != fv) {
            fv.setOnClickListener(svh, R.id.btnSetTarget);
        }

    }

    private void showData(EveryDaySports eds, String steps, String target, String distance, String calorie) {
        Map<Integer, String> m = new HashMap<Integer, String>();

        m.put(R.id.tv_target_step, target == null ? "10000" : eds.getData().getTarget());
        m.put(R.id.tv_step, steps == null ? "0" : eds.getData().getSteps());
        // Distance and calories arrive as decimal strings and are rounded; e.g. "1234.6" becomes
        // 1235.
        m.put(R.id.tv_distance, distance == null ? "0" : "" + Math.round(Float.valueOf(eds.getData().getDistance())));
        m.put(R.id.tv_caloire, calorie == null ? "0" : "" + Math.round(Float.valueOf(eds.getData().getCalories())));
        //开始刷新数据
        if (null != fv) {
            fv.setText(m);

            // An empty step string draws an empty chart against 10000; otherwise steps are drawn
            // against the target, or 10000 when none is given.
            if (TextUtils.isEmpty(eds.getData().getSteps())) {
                /*说明无数据*/
                fv.setDrawChartData(0, 10000);
            } else {
                fv.setDrawChartData(Integer.valueOf(steps), target != null ? Integer.parseInt(target) : 10000);
            }

        }

    }

}
