/*
 * Exercises the blood-glucose history screen against the local server, with readings uploaded
 * through the meter endpoints. Rows are checked by asking the list's adapter for a newly built row
 * view, so the checks do not depend on which rows are laid out. One test covers the week and month
 * tables, a report opened from a value, a back-filled empty slot and the chart; the other covers a
 * family member's history picked by old_id, then the user's own empty history.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 4: the history table (week, month, three months), a value opening its report, a gap
 * back-filled, the chart, and a family member's history.
 */
public class BloodGlucoseHistoryTest extends BloodGlucoseCase {

	static final long DAY = 86400000L;

	static BloodGlucoseHistoryActivity open(Intent intent) {
		return Robolectric.buildActivity(BloodGlucoseHistoryActivity.class, intent).setup().get();
	}

	/**
	 * The adapter builds the row with no view to reuse, whether or not the list has laid that row
	 * out.
	 */
	static TextView cell(ListView lv, int row, int id) {
		return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	@Test
	public void weekAndMonthValueOpensReportGapBackFillsAndChart() throws Exception {
		User u = loginAs("bghistory");
		long now = System.currentTimeMillis();
		upload(u, "5.5", 1, now - 2 * DAY, "-1");
		upload(u, "9.9", 4, now - 20 * DAY, "-1");
		final BloodGlucoseHistoryActivity a = open(new Intent(app(), BloodGlucoseHistoryActivity.class));
		final ListView lv = (ListView) a.findViewById(R.id.listview_record);
		// Rows count back from today, so row 2 is the day of the reading uploaded two days ago.
		// Its period 1 cell shows 5.5, and the empty cell beside it offers 补 for back-filling.
		waitFor(() -> lv.getAdapter().getCount() == 7);
		assertEquals("5.5", cell(lv, 2, R.id.beforeBreakfast).getText().toString());
		assertEquals("补", cell(lv, 2, R.id.afterBreakfast).getText().toString());

		a.findViewById(R.id.tv_type_month).performClick();
		assertEquals(30, lv.getAdapter().getCount());
		// The month table has 30 rows; the 9.9 reading from twenty days back sits in row 20, drawn
		// in the orange colour resource.
		TextView high = cell(lv, 20, R.id.afterLunch);
		assertEquals("9.9", high.getText().toString());
		assertEquals(a.getResources().getColor(R.color.bloodglucose_orange), high.getCurrentTextColor());

		cell(lv, 2, R.id.beforeBreakfast).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(BloodGlucoseReportActivity.class.getName(), report.getComponent().getClassName());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 2 * DAY));
		assertEquals(day, report.getStringExtra("date"));
		// The report intent carries the reading's day as yyyy-MM-dd and the id of the first record
		// the server stored for this profile.
		assertEquals(server.records(u.getProfile_id(), "bg").get(0).get("id").getAsString(), report.getStringExtra("id"));

		// today's early-morning gap
		cell(lv, 0, R.id.beforedawn).performClick();
		ShadowActivity.IntentForResult fill = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, fill.requestCode);
		ActivityController<BloodGlucoseRecordAddActivity> rc = Robolectric.buildActivity(BloodGlucoseRecordAddActivity.class, fill.intent).setup();
		final BloodGlucoseRecordAddActivity r = rc.get();
		assertEquals(View.GONE, r.findViewById(R.id.date_layout).getVisibility());
		assertEquals("凌晨", ((TextView) r.findViewById(R.id.tv_xuetang)).getText().toString());
		// The save control is found by position, as the last child of the add screen's root
		// layout.
		ViewGroup page = (ViewGroup) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
		page.getChildAt(page.getChildCount() - 1).performClick();
		waitFor(r::isFinishing);
		assertEquals(1, shadowOf(r).getResultCode());
		// The add screen's result is fed back by hand with code 1, and the history then shows 6.6
		// in the early-morning cell; that reading is the profile's third stored record, with
		// period 7.
		shadowOf(a).receiveResult(fill.intent, 1, null);
		waitFor(() -> "6.6".equals(cell(lv, 0, R.id.beforedawn).getText().toString()));
		assertEquals(7, server.records(u.getProfile_id(), "bg").get(2).get("period").getAsInt());

		a.findViewById(R.id.tv_history_chart).performClick();
		waitFor(() -> a.findViewById(R.id.relativeLayout1) != null && ((ViewGroup) a.findViewById(R.id.relativeLayout1)).getChildCount() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_history_table).getVisibility());
	}

	@Test
	public void aFamilyMembersHistoryAndAnEmptyOne() throws Exception {
		User member = loginAs("bgelder");
		upload(member, "4.0", 3, System.currentTimeMillis() - DAY, "-1");
		loginAs("bgchild");
		// old_id selects the member's history, even though bgchild is the logged-in user after the
		// second loginAs.
		final BloodGlucoseHistoryActivity a = open(new Intent(app(), BloodGlucoseHistoryActivity.class)
				.putExtra("old_id", "" + member.getProfile_id()));
		final ListView lv = (ListView) a.findViewById(R.id.listview_record);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		TextView low = cell(lv, 1, R.id.beforeLunch);
		assertEquals("4.0", low.getText().toString());
		assertEquals(a.getResources().getColor(R.color.bloodglucose_orange), low.getCurrentTextColor());
		// its report is the member's reading
		low.performClick();
		BloodGlucoseReportActivity report = Robolectric.buildActivity(BloodGlucoseReportActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) report.findViewById(R.id.bglucose_report_viewPager);
		// The page's view exists only once the pager has created it, so the wait checks for null
		// before it reads the value with its unit.
		waitFor(() -> {
			View page = ((BGlucoseReportAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			return page != null && "4.0mmol/l".equals(((TextView) page.findViewById(R.id.tv_lunch_bmeal)).getText().toString());
		});

		// the child's own history is empty: no rows
		final BloodGlucoseHistoryActivity own = open(new Intent(app(), BloodGlucoseHistoryActivity.class));
		// the reply came when the loading dialog went
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The loading dialog closing marks the reply's arrival, so the last logged request is this
		// screen's history call and the empty list is final.
		assertEquals("v1/bg/history", server.log.get(server.log.size() - 1).path);
		assertEquals(0, ((ListView) own.findViewById(R.id.listview_record)).getAdapter().getCount());
	}
}
