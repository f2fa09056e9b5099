/*
 * Robolectric test of BloodGlucoseReportActivity, opened by clicking a value in the history table.
 * The test seeds height and weight, a step count for today and three readings. It then finds
 * today's before-breakfast value in the history, starts the report from it, and checks the advice,
 * the daily count, the weight range, the steps and the consultation link on the pager's current
 * page.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 5: the report of one reading, opened from its value in the history table.
 */
public class BloodGlucoseReportTest extends BloodGlucoseCase {

	/**
	 * Returns null for a missing page so that waitFor can poll before the fragment's view exists.
	 */
	private static String text(View page, int id) {
		return page == null ? null : ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the view of the fragment behind the pager's current item.
	 */
	private static View currentPage(ViewPager pager) {
		return ((BGlucoseReportAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	@Test
	public void aReadingsReportWithItsAdviceWeekWeightAndSteps() throws Exception {
		User u = loginAs("bgreport");
		long now = System.currentTimeMillis();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
		// With height 170 and weight 80, the report advises 53-69kg and flags the weight as out of
		// range.
		post("v1/user/userinfo/update", "token", u.getToken(), "height", "170", "weight", "80");
		// Steps are uploaded for today at 09:00. The report shows 4500 against a target of 6000.
		post("v1/sport/upload", "token", u.getToken(), "date_time", today + " 09:00:00", "step", "4500");
		// One reading from yesterday and two from today, so the report says two readings were
		// taken today.
		upload(u, "5.0", 3, now - 86400000L, "-1");
		upload(u, "6.8", 1, now - 1000, "-1");
		upload(u, "7.5", 2, now, "-1");
		BloodGlucoseHistoryActivity h = BloodGlucoseHistoryTest.open(new Intent(app(), BloodGlucoseHistoryActivity.class));
		final ListView lv = (ListView) h.findViewById(R.id.listview_record);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		// Row 0's before-breakfast cell holds today's period-1 reading, 6.8. Clicking it starts
		// the report.
		BloodGlucoseHistoryTest.cell(lv, 0, R.id.beforeBreakfast).performClick();
		Intent intent = shadowOf(h).getNextStartedActivity();

		BloodGlucoseReportActivity a = Robolectric.buildActivity(BloodGlucoseReportActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.bglucose_report_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor(() -> "偏高".equals(text(currentPage(pager), R.id.tv_report_suggest)));
		View page = currentPage(pager);
		assertEquals("6.8mmol/l", text(page, R.id.tv_breakfast_bmeal));
		// The title is the date in yyyy年MM月dd日 form, two spaces, the period name, then the report
		// label.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(now)) + "  早餐前 血糖报告", text(page, R.id.tv_report_title));
		assertEquals("血糖偏高，请注意饮食", text(page, R.id.bglucose_notice));
		assertEquals("有糖耐量受损风险", text(page, R.id.bglucose_risk));
		assertEquals("控制主食，少吃甜食，多吃蔬菜", text(page, R.id.dietary_guidelines));
		assertEquals("2", text(page, R.id.bglucose_times));
		assertEquals("2次", text(page, R.id.advise_times));
		assertEquals("当天已测2次，建议每天测2次", text(page, R.id.bglucose_warn));
		assertEquals("53-69kg", text(page, R.id.advice_weight));
		assertEquals("80", text(page, R.id.weight));
		assertEquals("体重超出建议范围", text(page, R.id.weight_warn));
		assertEquals("4500", text(page, R.id.step));
		assertEquals("6000步", text(page, R.id.sport_step));
		// A high reading shows the doctor consultation block, whose link opens
		// DoctorConsultationActivity.
		assertEquals(View.VISIBLE, page.findViewById(R.id.doctor_consult).getVisibility());
		page.findViewById(R.id.tv_consult_online).performClick();
		assertEquals(DoctorConsultationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
