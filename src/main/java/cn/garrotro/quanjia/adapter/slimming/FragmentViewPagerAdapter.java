package cn.garrotro.quanjia.adapter.slimming;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments that can be swapped as a whole with setFragments.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fm;
    private ArrayList<Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    /**
     * Replaces all pages: the old fragments are removed from the FragmentManager so the pager
     * builds the new ones at the same positions.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                // Only fragments still added are removed.
                if (f.isAdded()) {
                    ft.remove(f);
                }
            }
            // commitAllowingStateLoss does not throw after state is saved.
            // executePendingTransactions removes the old fragments now, before
            // notifyDataSetChanged, so the pager cannot find them again by their tags.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which
        // setFragments depends on.
        return POSITION_NONE;
    }
}
