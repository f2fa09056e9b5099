/*
 * Opens the health reports from a family member's more-menu popup and checks both report pages.
 * The daily list is paged by a pull-up that the test fires through the pull-to-refresh widget's
 * private listener. A daily row and a monthly row each open a detail screen whose content the
 * server answers. Expected dates are computed from today, so the texts move with the clock.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: the daily and monthly reports, paged, and their details. */
public class ReportsTest extends ElderCareCase {

	/**
	 * Finds the page's fragment by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
	 * id>:<position>", and returns its pull-to-refresh list.
	 */
	private static PullToRefreshListView pull(FamilyHealthReportActivity reports, int page) {
		return (PullToRefreshListView) reports.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.report_viewpager + ":" + page).getView().findViewById(R.id.report_refreshlist);
	}

	/**
	 * Today shifted by offset in the given Calendar field, then formatted; for example, DATE with
	 * -12 gives the day twelve days back.
	 */
	private static String day(int field, int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(field, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dailyPagesAddUpAndOpenTheirDetails() throws Exception {
		family(true);
		bind();
		FamilyItemActivity item = member();
		item.moreClickListener();
		shadowOf(item.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.family_health_report).performClick();
		FamilyHealthReportActivity reports = next(item, FamilyHealthReportActivity.class);
		PullToRefreshListView days = pull(reports, 0);
		ListView list = days.getRefreshableView();
		// The first page of daily reports holds 10 rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

		// The listener field is private in PullToRefreshBase, so reflection reaches it to start
		// the pull-up load without a touch gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(days)).onPullUpToRefresh(days);
		// The next page adds two rows, for 12 in all; the last one, at index 11, is dated twelve
		// days back.
		waitFor(() -> list.getAdapter().getCount() == 12);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals(day(Calendar.DATE, -12, "yyyy-MM-dd"), text(last, R.id.report_time));
		list.performItemClick(last, 11, 11);
		// The detail screen is built from the very intent the row started, which carries the
		// report's readId.
		Intent open = started(reports);
		assertEquals("1012", open.getStringExtra("readId"));
		FamilyHealthReportDateDetailActivity detail = Robolectric.buildActivity(FamilyHealthReportDateDetailActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.report_content).length() > 0);
		assertEquals("活动偏少，建议适量散步", text(detail, R.id.report_content));

		// Page 1 of the pager is the monthly list with two rows; row 0 is last month's report.
		ListView months = pull(reports, 1).getRefreshableView();
		waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() == 2);
		months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
		FamilyHealthReportMounthDetailActivity month = next(reports, FamilyHealthReportMounthDetailActivity.class);
		waitFor(() -> text(month, R.id.report_content).length() > 0);
		assertEquals(day(Calendar.MONTH, -1, "yyyy-MM") + " 上月作息总体规律，平均睡眠7小时，跌倒告警0次",
				text(month, R.id.report_date) + " " + text(month, R.id.report_content));
	}
}
