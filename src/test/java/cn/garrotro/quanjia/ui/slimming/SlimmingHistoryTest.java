/*
 * Shows a weight history month by month. SlimmingHistory is opened either from the Slimming
 * screen's menu or directly with an intent naming another profile. The tests wait for its three
 * history requests and idle, then read each month page's ListView through the pager adapter. Page
 * 2 holds the current month, whose yyyy-MM is the title, and page 1 the month before. The header
 * menu switches a page from chart to list mode, where each weighing is one row.
 */
package cn.garrotro.quanjia.ui.slimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.ListView_history_tizhongAdapter;
import cn.garrotro.quanjia.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiServer;

/**
 * Weight history by month: chart and list, a family member's history.
 */
public class SlimmingHistoryTest extends SlimmingCase {

	/**
	 * Gets the page's fragment from the pager adapter and takes the first child of its root view,
	 * so it works only once that fragment's view exists.
	 */
	private static ListView month(SlimmingHistory act, int index) {
		ViewPager vp = act.findViewById(R.id.view_pager);
		// The fragment's view is its ListView in the support library's frame.
		return (ListView) ((ViewGroup) ((SlimmingHistory.MyPagerAdapter) vp.getAdapter()).getItem(index).getView()).getChildAt(0);
	}

	/**
	 * Builds a fresh row view from the adapter and reads one text field, so no layout of the list
	 * is needed.
	 */
	private static String row(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		return text(adapter.getView(position, null, list), id);
	}

	@Test
	public void monthHistoryFromTheMenuAsChartAndList() throws Exception {
		User u = login("gina", 170);
		weigh(u.getProfile_id(), 80, day(0) + " 07:00:00");
		weigh(u.getProfile_id(), 79.5, day(0) + " 21:00:00");
		Slimming slimming = Robolectric.buildActivity(Slimming.class, new Intent().putExtra("slimming", "slimming")).setup().get();
		menu(slimming, R.id.header_more, R.id.movement_ll_history);
		SlimmingHistory act = open(shadowOf(slimming).getNextStartedActivity());
		// All three history replies must arrive, and the looper must idle, before every page's
		// adapter is bound and safe to read.
		waitFor(() -> requests("v1/slimming/history") == 3);
		idle();

		assertEquals(day(0).substring(0, 7), text(act.getWindow().getDecorView(), R.id.tt_title));
		// In chart mode the page uses this adapter, and today's two weighings give it a single
		// row.
		assertTrue(month(act, 2).getAdapter() instanceof ListView_history_tizhongAdapter);
		assertEquals(1, month(act, 2).getAdapter().getCount());
		menu(act, R.id.header_more, R.id.history_ll_list);
		ListView list = month(act, 2);
		// After switching to the list, each of the two weighings is a row, and row 1 is the 21:00
		// one.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("体重:79.5kg", row(list, 1, R.id.tv_text15));
		// BMI with the 170 cm height: 79.5 / 1.7² = 79.5 / 2.89 ≈ 27.51, shown as 27.5.
		assertEquals("BMI:27.5", row(list, 1, R.id.tv_text16));
		// The time is shown without seconds.
		assertEquals(day(0) + " 21:00", row(list, 1, R.id.tv_time));
		// The months before hold no weighing.
		assertEquals(0, month(act, 1).getAdapter().getCount());
	}

	@Test
	public void familyMembersHistoryAndRankingFromItsMenu() throws Exception {
		login("hank", 170);
		// The family member is registered without a height and is never logged in.
		ApiServer.Account elder = server.register("grandma", "secret1");
		weigh(elder.profileId, 55, day(0) + " 06:30:00");
		// Type 2 with old_id opens the history of that profile instead of the logged-in user's.
		Intent intent = new Intent(app(), SlimmingHistory.class).putExtra("type", 2).putExtra("healthdate", "")
				.putExtra("old_id", "" + elder.profileId);
		SlimmingHistory act = Robolectric.buildActivity(SlimmingHistory.class, intent).setup().get();
		waitFor(() -> requests("v1/slimming/history") == 3);
		idle();

		// Every logged request names the elder's profile, not the logged-in user's.
		for (ApiServer.Req r : server.log) {
			assertEquals("" + elder.profileId, r.get("profile_id"));
		}
		menu(act, R.id.header_more, R.id.history_ll_list);
		assertEquals("体重:55.0kg", row(month(act, 2), 0, R.id.tv_text15));
		// Without a height there is no BMI to show.
		assertEquals(View.GONE, month(act, 2).getAdapter().getView(0, null, month(act, 2)).findViewById(R.id.tv_text16).getVisibility());

		// The ranking menu entry starts SlimmingRanking and finishes the history screen.
		menu(act, R.id.header_more, R.id.history_ll_ranking);
		assertEquals(SlimmingRanking.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
