/*
 * Checks the step and sleep rankings and the month-by-month history screens against records seeded
 * on the test server. rankList finds a ranking tab's fragment by its pager tag, monthPage picks a
 * history page counted back from FIRST_PAGE_POSITION, and row inflates one adapter row on demand.
 * chartMode runs before each test and sets both history screens' static display mode to chart,
 * because static fields outlive a test. Months are computed from the 15th of the current month.
 */
package cn.garrotro.quanjia.ui.sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.sports.BaseHolder;
import cn.garrotro.quanjia.adapter.sports.HistorySleepVpAdapter;
import cn.garrotro.quanjia.adapter.sports.HistorySportVpAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.widget.Draw_Line;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;
import cn.garrotro.quanjia.widget.sports.ActHistoryView;
import cn.garrotro.quanjia.widget.sports.FgRankView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Rankings of steps and sleep, and the monthly histories (a family member's too).
 */
public class HistoryRankingTest extends SportsTestCase {

	@Before
	public void chartMode() {
		// One chained assignment sets both classes' static mode fields;
		// familyMembersSleepHistoryIsTheirs later switches the sleep one to list.
		ActSportHistory.WITCH_MODE_TO_SHOWE = ActSleepHistory.WITCH_MODE_TO_SHOWE = ActSportHistory.MODE_CHART;
	}

	/** The month page n months back of a history screen. */
	static View monthPage(BaseActControl<ActHistoryView> act, int back) {
		PagerAdapter a = act.viewDelegate.vp_history.getAdapter();
		// The helper serves both history screens: any adapter that is not the sport one is cast to
		// the sleep one.
		SparseArray<BaseHolder> pages = a instanceof HistorySportVpAdapter ? ((HistorySportVpAdapter) a).mViews : ((HistorySleepVpAdapter) a).mViews;
		// Pages are keyed by pager position, with the current month at FIRST_PAGE_POSITION and
		// earlier months at lower keys; a page not built yet gives null and throws here.
		return pages.get(ActSportHistory.FIRST_PAGE_POSITION - back).getItemView();
	}

	/** A text of row i of a list, or null while the list has no such row. */
	static String row(ListView list, int i, int id) {
		// While the adapter is missing or too short, the helper returns null instead of throwing,
		// so it can sit inside waitFor conditions.
		if (list.getAdapter() == null || list.getAdapter().getCount() <= i) {
			return null;
		}
		// Passing a null convertView makes the adapter build a fresh row, so the text always
		// reflects the adapter's current data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static ListView monthList(BaseActControl<ActHistoryView> act, int back) {
		// The month list sits inside a pull-to-refresh wrapper; getRefreshableView returns the
		// inner ListView.
		return ((PullToRefreshListView) monthPage(act, back).findViewById(R.id.sports_lv_history)).getRefreshableView();
	}

	static ListView rankList(Activity act, int tab) {
		// This is the tag format FragmentPagerAdapter gives its fragments, so tab 0 and tab 1 are
		// found without touching the adapter.
		BaseDataBindFg<?> fg = (BaseDataBindFg<?>) ((ActRanking) act).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.private_pager + ":" + tab);
		// A tab whose fragment has not been created yet yields null.
		return fg == null ? null : ((FgRankView) fg.viewDelegate).lv_rank;
	}

	/** The month n months back, yyyy-MM. */
	static String month(int back) {
		Calendar c = Calendar.getInstance();
		// Fixing the day at the 15th keeps the date valid in every month, so only year and month
		// move; going back 1 from a January gives December of the year before.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.add(Calendar.MONTH, -back);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** The month shown in the bar of a history screen (its rows have a tv_time too). */
	static String barMonth(Activity act) {
		// Only the bar's direct children are searched, because findViewById could return a tv_time
		// inside a list row first.
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.ib_before).getParent();
		// The loop has no bound: it stops at the first child with id tv_time and throws if the bar
		// has none.
		for (int i = 0; ; i++) {
			if (bar.getChildAt(i).getId() == R.id.tv_time) {
				return ((TextView) bar.getChildAt(i)).getText().toString();
			}
		}
	}

	@Test
	public void stepRankingsListEveryonesStepsThisWeekAndMonth() throws Exception {
		User u = loginAs("kim");
		sport(u.getProfile_id(), day(0), 4000, "2400", "180");
		sport(server.register("lee", "x").profileId, day(0), 9000, "5400", "400");
		// max's record is 13 months old, so it falls outside both the week and the month ranking.
		sport(server.register("max", "x").profileId, month(13) + "-15", 20000, "12000", "900");
		ActSportsAndSleep act = openFromHome();
		menu(act, R.id.movement_ll_ranking);
		Activity ranking = Robolectric.buildActivity(ActRanking.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// Waiting for kim in row 1 ensures both rows have loaded, with the higher step count
		// ranked first.
		waitFor(() -> "kim".equals(row(rankList(ranking, 0), 1, R.id.tv_name)));
		ListView week = rankList(ranking, 0);
		// Exactly two rows show that max's old record is left out.
		assertEquals(2, week.getAdapter().getCount());
		assertEquals("lee", row(week, 0, R.id.tv_name));
		// Units are appended to the numbers: steps with 步 and distance in metres with 米.
		assertEquals("9000步", row(week, 0, R.id.tv_step));
		assertEquals("2400米", row(week, 1, R.id.tv_length));
		// The month tab is filled from a request with type 2, and its adapter appears only after
		// that reply.
		waitFor(() -> asked("v1/sport/ranking", "type", "2") && rankList(ranking, 1).getAdapter() != null);
		assertEquals("lee", row(rankList(ranking, 1), 0, R.id.tv_name));
	}

	@Test
	public void sleepRankingShowsTotalAndEffectiveHours() throws Exception {
		User u = loginAs("ned");
		sleep(u.getProfile_id(), day(0), 8, 7);
		// With fragmentID 4 the ranking screen opens on sleep directly, without passing through
		// the sports screen.
		Activity ranking = Robolectric.buildActivity(ActRanking.class, new Intent().putExtra("fragmentID", 4)).setup().get();
		// Effective hours go into tv_length and total hours into tv_step, each with one decimal: 7
		// and 8 hours show as 有效7.0小时 and 共8.0小时.
		waitFor(() -> "有效7.0小时".equals(row(rankList(ranking, 0), 0, R.id.tv_length)));
		assertEquals("共8.0小时", row(rankList(ranking, 0), 0, R.id.tv_step));
	}

	@Test
	public void stepHistoryShowsEachMonthAsChartOrList() throws Exception {
		User u = loginAs("ora");
		// One record on the 1st of this month and one on the 15th of last month give each month
		// page exactly one row.
		sport(u.getProfile_id(), month(0) + "-01", 3000, "1800", "136");
		sport(u.getProfile_id(), month(1) + "-15", 6000, "3600", "272");
		ActSportsAndSleep act = openFromHome();
		menu(act, R.id.movement_ll_history);
		ActSportHistory history = Robolectric.buildActivity(ActSportHistory.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(month(0), barMonth(history));
		// Draw_Line keeps its data in a private values field, which is read by reflection.
		Field values = Draw_Line.class.getDeclaredField("values");
		values.setAccessible(true);
		Draw_Line steps = (Draw_Line) monthPage(history, 0).findViewById(R.id.dl_step_chart);
		waitFor(() -> values.get(steps) != null);
		// This month's chart holds one series with one point: the 3000-step record.
		assertArrayEquals(new float[][] {{3000}}, (float[][]) values.get(steps));

		// Choosing the history item again on the history screen switches the month pages to the
		// list.
		menu(history, R.id.movement_ll_history);
		waitFor(() -> "步数:3000步".equals(row(monthList(history, 0), 0, R.id.tv_history_step)));
		// 3000 steps against the reset target of 10000 shows as 已完成30.0%, with one decimal.
		assertEquals("已完成30.0%", row(monthList(history, 0), 0, R.id.tv_process));
		history.findViewById(R.id.ib_before).performClick();
		assertEquals(month(1), barMonth(history));
		waitFor(() -> "步数:6000步".equals(row(monthList(history, 1), 0, R.id.tv_history_step)));
	}

	@Test
	public void familyMembersSleepHistoryIsTheirs() throws Exception {
		loginAs("pam");
		// grandpa is only registered, never logged in; his id goes into the old_id extra as a
		// string.
		int elder = server.register("grandpa", "x").profileId;
		sleep(elder, month(0) + "-01", 9, 6);
		ActSleepHistory.WITCH_MODE_TO_SHOWE = ActSleepHistory.MODE_LIST;
		ActSleepHistory history = Robolectric.buildActivity(ActSleepHistory.class,
				new Intent().putExtra("old_id", elder + "").putExtra("fragmentID", 4)).setup().get();
		waitFor(() -> "总睡眠:9.0小时".equals(row(monthList(history, 0), 0, R.id.tv_text2)));
		assertEquals("有效睡眠:6.0小时", row(monthList(history, 0), 0, R.id.tv_text1));
		// The month request must name him as elder_profile_id, so the rows shown are his and not
		// pam's.
		assertEquals(String.valueOf(elder), last("v1/sleep/month").get("elder_profile_id"));
	}
}
