/*
 * Reuses the daily detail screen for the monthly report by overriding its four hooks: layout,
 * title, report_type 2 and request tag. All loading and display logic is inherited unchanged.
 */
package cn.garrotro.quanjia.ui.careold;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.http.request.Action;

/**
 * 老人作息月报详情（v1/elder/report/detail, report_type=2）。
 * Extras: readId, time(报告月份), device_no, currentId。
 */
public class FamilyHealthReportMounthDetailActivity extends FamilyHealthReportDateDetailActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.healthreport_mounth;
    }

    @Override
    protected String getTitleText() {
        return "作息月报";
    }

    @Override
    protected int getReportType() {
        return 2;
    }

    @Override
    protected String getTag() {
        return Action.HEALTH_REPORT_MOUNTH_DETAIL;
    }
}
