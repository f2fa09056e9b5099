/*
 * Hosts the daily and monthly health report pages in a ViewPager, with two tab labels kept in step
 * in both directions. Clicking a tab moves the pager. Every page change, whether by swipe or by
 * tab, comes back through onPageSelected and updates which tab is selected. Public getters hand
 * out the two extras read in onCreate.
 */
package cn.garrotro.quanjia.ui.careold;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 家人健康报告：日报(HealthDayFragment)与月报(HealthMounthFragment)两页。
 * Extras: device_no, currentId.
 */
public class FamilyHealthReportActivity extends BaseFragmentActivity implements HeaderView.HeaderViewListener,
        View.OnClickListener {

    private String device_no;
    private String current_id;
    private ViewPager mViewPager;
    private TextView tab_day, tab_mounth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_health_report_layout);
        device_no = getIntent().getStringExtra("device_no");
        current_id = getIntent().getStringExtra("currentId");

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("健康报告");
        mHeaderView.setHeaderViewListener(this);

        tab_day = (TextView) findViewById(R.id.tab_day);
        tab_mounth = (TextView) findViewById(R.id.tab_mounth);
        tab_day.setOnClickListener(this);
        tab_mounth.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.report_viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Both fragments are created once with the adapter. Index 0 is the day page and index
            // 1 the month page, the same numbering that setTabSelected and onClick use.
            private Fragment[] pages = {new HealthDayFragment(), new HealthMounthFragment()};

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position);
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the first tab is
        // marked here.
        setTabSelected(0);
    }

    private void setTabSelected(int position) {
        tab_day.setSelected(position == 0);
        tab_mounth.setSelected(position == 1);
    }

    public String getDevice_no() {
        return device_no;
    }

    public String getCurrent_id() {
        return current_id;
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs register this listener, so any id other than tab_mounth means the day
        // page.
        mViewPager.setCurrentItem(v.getId() == R.id.tab_mounth ? 1 : 0);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
