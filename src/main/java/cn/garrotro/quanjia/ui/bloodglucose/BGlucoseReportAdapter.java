package cn.garrotro.quanjia.ui.bloodglucose;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of single blood-glucose reports: one BGlucoseReportFragment per record, each told the
 * record's date and id so it fetches its report when shown.
 */
public class BGlucoseReportAdapter extends FragmentPagerAdapter {

    /**
     * This is the caller's list, not a copy, so the page count follows any later change the caller
     * makes to it.
     */
    private List<BGlucoseReportFragment> fragments;

    public BGlucoseReportAdapter(FragmentManager fm, List<BGlucoseReportFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Hands record i to fragment i (date "yyyy-MM-dd" and record id) and lets it load its report.
     */
    public void setData(ArrayList<HealthRecord> records) {
        // Stops at the shorter list. Extra records get no page, and extra fragments keep the date
        // and id they already had.
        for (int i = 0; i < records.size() && i < fragments.size(); i++) {
            HealthRecord record = records.get(i);
            BGlucoseReportFragment fragment = fragments.get(i);
            fragment.setDate(record.getTime(), record.getParamLogId());
            fragment.setIsGetData(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
