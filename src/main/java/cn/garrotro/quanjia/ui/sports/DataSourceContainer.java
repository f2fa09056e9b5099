/*
 * Maps a source constant to a step data source built from the given activity and pager, and keeps
 * the last one in a shared static field so later reads see it.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Activity;
import android.support.v4.view.ViewPager;

/**
 * describe :获取不同的数据源
 */
public class DataSourceContainer {
    public final static int SOURCE_SENIOR = 0;
    public final static int SOURCE_MISFIT = 1;
    public final static int SOURCE_FITBIT = 2;
    public static IStepSource mDataSource;
    /**
     * An unmatched i leaves mDataSource as it was, so the previous source, or null if none was
     * built yet, is returned.
     */
    public static IStepSource getDataSource(int i,Activity ctx, ViewPager viewPager){
        switch (i) {
            case SOURCE_MISFIT:
                mDataSource = StepFromInput.getInstance(ctx, viewPager);
                break;
            case SOURCE_FITBIT:
                mDataSource = StepFromSenior.getInstance(ctx, viewPager);
                break;
            case SOURCE_SENIOR:
                mDataSource = StepFromSenior.getInstance(ctx, viewPager);
                break;
        }
        return mDataSource;
    }
}
