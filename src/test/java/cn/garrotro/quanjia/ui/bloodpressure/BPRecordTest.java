/*
 * Robolectric tests that drive the blood-pressure screens through their real views and check what
 * the test server stored or answered. Each test logs in as its own user with loginAs, seeds
 * readings with reading(), builds an activity through its full lifecycle, clicks views, then uses
 * waitFor until the asynchronous server reply reaches the UI before asserting. The helpers input
 * and drag prepare the manual-entry screen and move its pickers by synthetic touches. next and
 * last come from BPTestCase, and server comes from ServerTestCase.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.widget.PickerView;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/**
 * Readings: manual entry, history (also a family member's), single and period reports, guides.
 */
public class BPRecordTest extends BPTestCase {

	/**
	 * Milliseconds in one day, used to place seeded readings whole days before now; for example,
	 * now - 20 * DAY falls outside the one-week view but inside the month view.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private ActInput input(String sbp, String dbp, String hr) {
		// A new ActInput per call, run through setup so its views exist. The three values stay raw
		// strings, so empty or out-of-range text reaches the screen's own checks.
		ActInput act = Robolectric.buildActivity(ActInput.class, new Intent(app(), ActInput.class)).setup().get();
		((EditText) act.findViewById(R.id.et_sbp)).setText(sbp);
		((EditText) act.findViewById(R.id.et_dbp)).setText(dbp);
		((EditText) act.findViewById(R.id.et_hr)).setText(hr);
		return act;
	}

	/** Drags a picker by rows (positive: down, towards earlier entries). */
	private static void drag(PickerView pv, int rows) throws Exception {
		// The picker is treated as showing five rows, so one row is a fifth of its height, and it
		// must be laid out first. For example, with a height of 500, drag(pv, 1) sends DOWN at
		// y=10, MOVE at y=110 and UP at y=110.
		waitFor(() -> pv.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		float row = pv.getHeight() / 5f;
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			// One MOVE per row, so the picker sees the finger pass each row in turn; signum gives
			// the direction.
			pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + Math.signum(rows) * row * i, 0));
		}
		// The release point is the full offset, rows times the row height.
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + rows * row, 0));
	}

	@Test
	public void manualEntryUploadsAndReturnsToDashboard() throws Exception {
		User u = loginAs("bpinput");
		ActInput act = input("128", "82", "75");
		act.findViewById(R.id.ll_date).performClick();
		// One row down on the year picker is expected to select last year, which the check below
		// computes at run time.
		drag((PickerView) act.findViewById(R.id.year), 1);
		act.findViewById(R.id.btn_ok).performClick();
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		assertTrue(text(act, R.id.tv_time).startsWith(lastYear + "-"));
		// The header's right text is the submit action; it must upload the reading and then start
		// ActBPMain.
		act.findViewById(R.id.header_right_text).performClick();
		assertEquals(ActBPMain.class.getName(), next(act).getComponent().getClassName());
		// The first stored "bp" record of this user is the one just submitted.
		JsonObject r = server.records(u.getProfile_id(), "bp").get(0);
		assertEquals(128, r.get("high_press").getAsInt());
		// A manual entry is stored with device_sn "-1".
		assertEquals("-1", r.get("device_sn").getAsString());
		Calendar c = Calendar.getInstance();
		// measure_time is epoch milliseconds, so its year must match the picked year.
		c.setTimeInMillis(r.get("measure_time").getAsLong());
		assertEquals(lastYear, c.get(Calendar.YEAR));
	}

	@Test
	public void manualEntryChecksValuesAndTime() throws Exception {
		loginAs("bpcheck");
		// Each row holds systolic, diastolic, heart rate and the expected toast. The values sit
		// just past each limit: 29 and 261 around 30–260 for systolic, 29 for diastolic, 29 and
		// 201 around 30–200 for heart rate, and 100/120 where diastolic exceeds systolic.
		String[][] cases = {{"", "80", "70", "请填写完整信息！"}, {"29", "20", "70", "收缩压不应小于30mmHg！"},
				{"261", "80", "70", "收缩压不应大于260mmHg！"}, {"120", "29", "70", "舒张压不应小于30mmHg！"},
				{"100", "120", "70", "舒张压值不能大于收缩压值！"}, {"120", "80", "29", "心率不应小于30次/分！"},
				{"120", "80", "201", "心率不应大于200次/分！"}};
		for (String[] c : cases) {
			// A fresh screen per case keeps one case's fields from leaking into the next.
			ActInput act = input(c[0], c[1], c[2]);
			act.findViewById(R.id.header_right_text).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		ActInput act = input("120", "80", "70");
		String shown = text(act, R.id.tv_time);
		act.findViewById(R.id.ll_date).performClick();
		// The test expects that moving the hour by 24 rows and the minute by 60 rows lands after
		// now, so OK is refused and tv_time keeps its earlier text.
		drag((PickerView) act.findViewById(R.id.pv_hour), 24);
		drag((PickerView) act.findViewById(R.id.pv_miun), 60);
		act.findViewById(R.id.btn_ok).performClick();
		assertEquals("不能添加未来时间记录！", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, text(act, R.id.tv_time));
		// Across every refused case, no upload request reached the server, so all checks run
		// before any network call.
		assertTrue(server.log.stream().noneMatch(r -> r.path.equals("v1/bpdata/upload")));
	}

	@Test
	public void historyListsWeekAndOpensReport() throws Exception {
		User u = loginAs("bphist");
		long now = System.currentTimeMillis();
		// Yesterday 118/78 and now 165/102, plus 110/70 twenty days back, which only the month
		// view includes.
		reading(u, 11, 118, 78, 70, now - DAY);
		reading(u, 12, 165, 102, 90, now);
		reading(u, 13, 110, 70, 70, now - 20 * DAY);
		ActBPHistry act = Robolectric.buildActivity(ActBPHistry.class, new Intent(app(), ActBPHistry.class)).setup().get();
		// The default week view counts 165/102 as abnormal and 118/78 as normal, giving one of
		// each.
		waitFor(() -> "1次".equals(text(act, R.id.abnormal_times)));
		assertEquals("1次", text(act, R.id.normal_times));
		act.findViewById(R.id.rb_last_mouth).performClick();
		// The month tab adds the twenty-day-old 110/70, so the normal count becomes 2.
		waitFor(() -> "2次".equals(text(act, R.id.normal_times)));
		act.findViewById(R.id.rb2).performClick();
		ListView lv = (ListView) act.findViewById(R.id.lv_histry);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// In the list shown by rb2, the test expects position 2 to hold reading 12 (165).
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("165", ((TextView) row.findViewById(R.id.tv_text1)).getText().toString());
		row.findViewById(R.id.ll_list_item).performClick();
		Intent report = shadowOf(act).getNextStartedActivity();
		assertEquals(ActBPReport.class.getName(), report.getComponent().getClassName());
		// The report screen receives the reading's id as a string extra.
		assertEquals("12", report.getStringExtra("id"));
	}

	@Test
	public void historyWithoutReadingsOpensItsCalendarOnTheDayTab() throws Exception {
		loginAs("bpnone");
		ActBPHistry act = Robolectric.buildActivity(ActBPHistry.class, new Intent(app(), ActBPHistry.class)).setup().get();
		act.findViewById(R.id.rb_day).performClick();
		waitFor(() -> "0次".equals(text(act, R.id.abnormal_times)));
		act.findViewById(R.id.tv_date).performClick();
		// The calendar popup is read from the private field mCalendarView.
		PopupWindow calendar = ReflectionHelpers.getField(act, "mCalendarView");
		assertTrue(calendar.isShowing());
		// Paging back a month and forward again must leave the popup open.
		calendar.getContentView().findViewById(R.id.iv_left).performClick();
		calendar.getContentView().findViewById(R.id.iv_right).performClick();
		assertTrue(calendar.isShowing());
	}

	@Test
	public void familyMemberHistoryDaysAndReportAreTheMembers() throws Exception {
		User member = new User();
		// The member is only registered, never logged in; this User carries just the profile id,
		// so readings can be seeded for it.
		member.setProfile_id(server.register("elder", "x").profileId);
		reading(member, 21, 150, 92, 80, System.currentTimeMillis() - 3 * DAY);
		reading(member, 22, 120, 80, 70, System.currentTimeMillis() - 2 * DAY);
		// Logging in after seeding makes the carer the session user, while the member's readings
		// stay under the member's profile.
		loginAs("bpcarer");
		// old_id carries the member's profile id as a string and selects whose history is shown.
		Intent intent = new Intent(app(), ActBPHistry.class).putExtra("old_id", member.getProfile_id() + "");
		ActBPHistry act = Robolectric.buildActivity(ActBPHistry.class, intent).setup().get();
		waitFor(() -> "1次".equals(text(act, R.id.abnormal_times)));
		act.findViewById(R.id.rb_day).performClick();
		waitFor(() -> "0次".equals(text(act, R.id.abnormal_times)));
		// After one step back, the day view must show one abnormal reading and no normal one.
		act.findViewById(R.id.iv_left).performClick();
		waitFor(() -> "1次".equals(text(act, R.id.abnormal_times)) && "0次".equals(text(act, R.id.normal_times)));
		// Both the per-day and all-time queries must carry love_id equal to the member's id, not
		// the carer's.
		assertEquals(member.getProfile_id() + "", last("v1/bpdata/date").get("love_id"));
		assertEquals(member.getProfile_id() + "", last("v1/bpdata/alltime").get("love_id"));
		ListView lv = (ListView) act.findViewById(R.id.lv_histry);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_list_item).performClick();
		// The report is built from the intent the list row started, so it must load the member's
		// reading 21.
		ActBPReport report = Robolectric.buildActivity(ActBPReport.class, shadowOf(act).getNextStartedActivity()).setup().get();
		waitFor(() -> "150".equals(text(report, R.id.tv_hp)));
		assertEquals("轻度", text(report, R.id.tv_bp_leve1));
	}

	@Test
	public void singleReportByIdAndItsErrors() throws Exception {
		User u = loginAs("bpreport");
		reading(u, 31, 85, 55, 58, System.currentTimeMillis() - 3 * DAY);
		ActBPReport act = Robolectric.buildActivity(ActBPReport.class, new Intent(app(), ActBPReport.class).putExtra("id", "31")).setup().get();
		waitFor(() -> "85".equals(text(act, R.id.tv_hp)));
		assertEquals("低", text(act, R.id.tv_bp_leve1));
		// tv_dis shows the gap between the two pressures: 85 - 55 = 30.
		assertEquals("30", text(act, R.id.tv_dis));
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_alert_btn).getVisibility());
		View sport = act.findViewById(R.id.mcp_sport);
		act.findViewById(R.id.iv_wight_pen).performClick();
		// Clicking iv_wight_pen must leave the percent field of the mcp_sport view at 0.
		assertEquals(0f, (float) ReflectionHelpers.getField(sport, "percent"), 0f);

		ActBPReport missing = Robolectric.buildActivity(ActBPReport.class, new Intent(app(), ActBPReport.class).putExtra("id", "99")).setup().get();
		// Reading 99 was never seeded. last() returns null until the request is logged, so that is
		// checked before calling get.
		waitFor(() -> last("v1/bpdata/singlereport") != null && "99".equals(last("v1/bpdata/singlereport").get("id")));
		assertEquals("", text(missing, R.id.tv_hp));
	}

	@Test
	public void periodReportsListCustomAndDetail() throws Exception {
		User u = loginAs("bpperiod");
		ActBPReportList empty = Robolectric.buildActivity(ActBPReportList.class, new Intent(app(), ActBPReportList.class)).setup().get();
		// With no readings, the list shows its empty marker, and confirming the custom-report
		// dialog gives a "no records in this period" toast.
		waitFor(() -> empty.findViewById(R.id.tv_no_report).getVisibility() == View.VISIBLE);
		empty.findViewById(R.id.iv_custom_report).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.iv_dialog_ok).performClick();
		waitFor(() -> "这段时间没有血压记录".equals(ShadowToast.getTextOfLatestToast()));

		long now = System.currentTimeMillis();
		reading(u, 41, 125, 82, 70, now - DAY);
		reading(u, 42, 145, 95, 80, now);
		ActBPReportList list = Robolectric.buildActivity(ActBPReportList.class, new Intent(app(), ActBPReportList.class)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_report_list);
		// Two seeded readings must yield at least two period reports.
		waitFor(() -> lv.getAdapter().getCount() >= 2);
		list.findViewById(R.id.iv_custom_report).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.iv_dialog_ok).performClick();
		Intent custom = next(list);
		// A custom report is started with type "3".
		assertEquals("3", custom.getStringExtra("type"));
		ActBPHealthReport report = Robolectric.buildActivity(ActBPHealthReport.class, custom).setup().get();
		waitFor(() -> text(report, R.id.tv_measure_count).contains("2次"));
		// The highest systolic is 145, the lowest diastolic is 82, and the average systolic is
		// (125 + 145) / 2 = 135.
		assertEquals("高        压： 145mmHg", text(report, R.id.hight_hight));
		assertEquals("低        压： 82mmHg", text(report, R.id.low_low));
		assertEquals("高        压： 135mmHg", text(report, R.id.ave_hight));
		// Making the custom report is expected to add a third entry to the list.
		waitFor(() -> lv.getAdapter().getCount() >= 3);
	}

	@Test
	public void guidesListOpensDetail() throws Exception {
		loginAs("bpguide");
		ActBPGuideList act = Robolectric.buildActivity(ActBPGuideList.class, new Intent(app(), ActBPGuideList.class)).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() >= 3);
		View row = lv.getAdapter().getView(1, null, lv);
		// Clicking position 1 must start the detail with that guide's title; its text must then
		// appear in tt_texttitle.
		lv.performItemClick(row, 1, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals("如何正确测量血压", detail.getStringExtra("title"));
		ActBPGuideDetail shown = Robolectric.buildActivity(ActBPGuideDetail.class, detail).setup().get();
		assertEquals("测量前静坐5分钟", text(shown, R.id.tt_texttitle));
	}
}
