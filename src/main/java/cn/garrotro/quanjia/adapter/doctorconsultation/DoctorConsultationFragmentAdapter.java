/*
 * Supplies the three pages of a swiping pager: position 0 is the consult page built with the
 * stored content string, position 1 is the history page and position 2 is the report page.
 */
package cn.garrotro.quanjia.adapter.doctorconsultation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationConsultFragment;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationHostoryFragment;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationReportFragment;

public class DoctorConsultationFragmentAdapter extends FragmentPagerAdapter {

    private String content;

    public DoctorConsultationFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The context is accepted but not kept, and content stays null with this constructor and the
     * two-argument one, so page 0 is built with null.
     */
    public DoctorConsultationFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public DoctorConsultationFragmentAdapter(FragmentManager fm, Context context, String content) {
        super(fm);
        this.content = content;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = DoctorConsultationConsultFragment.newInstance(content);
                break;
            case 1:
                fragment = DoctorConsultationHostoryFragment.newInstance();
                break;
            case 2:
                fragment = DoctorConsultationReportFragment.newInstance();
                break;

            // Any position outside 0 to 2 yields a null fragment; getCount keeps the pager inside
            // that range.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
