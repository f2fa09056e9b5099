/*
 * Drives the elder member screen through its two pager pages against the test server. Records
 * seeded per kind for mum's profile feed the health summary's counts, and each summary row must
 * open its own history screen with mum's id. The behaviour page is checked before and after a
 * device binding broadcast, followed by the overflow menu and a pull-to-refresh whose requests
 * fail. The unfollow flow confirms that leaving removes the relation, finishes the screen and
 * starts exactly one activity.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseHistoryActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPHistry;
import cn.garrotro.quanjia.ui.slimming.SlimmingHistory;
import cn.garrotro.quanjia.ui.sports.ActSleepHistory;
import cn.garrotro.quanjia.ui.sports.ActSportHistory;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the member page: health summary and its histories, behaviour, menu, unfollow. */
public class MemberPageTest extends ElderCareCase {

	/**
	 * Finds a page's fragment by the tag FragmentPagerAdapter gives each page it adds, built from
	 * the pager's view id and the page position, so it only finds pages the adapter has already
	 * created.
	 */
	static View page(FamilyItemActivity item, int position) {
		Fragment f = item.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.family_viewpager + ":" + position);
		return f.getView();
	}

	/** A measurement of mum's as the other modules store it: kind, then field names and values. */
	private void record(String kind, Object... fields) {
		JsonObject r = new JsonObject();
		// Fields come in name/value pairs, so an odd count fails on fields[i + 1]; every value is
		// stored through toString, so 150 goes in as the string "150".
		for (int i = 0; i < fields.length; i += 2) {
			r.addProperty((String) fields[i], fields[i + 1].toString());
		}
		server.records(mum.profileId, kind).add(r);
	}

	@Test
	public void healthSummaryOpensHistoriesAndUnfollowLeavesOnce() throws Exception {
		family(true);
		record("bp", "high_press", 150, "low_press", 95);
		record("bp", "high_press", 120, "low_press", 80);
		record("bp", "high_press", 118, "low_press", 76);
		record("bg", "level", 0);
		record("sport", "date_time", "2025-05-01", "step", 9500);
		record("sleep", "date_time", "2025-05-01", "start_at", 0, "end_at", 28800000, "effect_duration", 20000);
		mum.info.addProperty("height", 160);
		record("weight", "weight", 70);
		FamilyItemActivity item = member();
		View health = page(item, 0);
		// The summary fills in asynchronously; waiting for the normal count to reach 2 makes sure
		// all three pressure records are counted before the percentages are read.
		waitFor(() -> "2".equals(text(health, R.id.xueya_normal)));
		// Of three pressure readings one is counted high and two normal, so the shares are 1/3 →
		// 33%, 2/3 → 67% and 0/3 → 0%.
		assertEquals("1 33% 67% 0%", text(health, R.id.xueya_high) + " " + text(health, R.id.xueya_highpercentage) + " "
				+ text(health, R.id.xueya_normalpercentage) + " " + text(health, R.id.xueya_lowpercentage));
		assertEquals("1 1 1 1", text(health, R.id.xuetang_normalxt) + " " + text(health, R.id.yundong_excess) + " "
				+ text(health, R.id.sleep_general) + " " + text(health, R.id.weight_heavy));

		// rows and screens are paired by index, so the two arrays must keep the same order and
		// length.
		int[] rows = {R.id.ll_xueya, R.id.ll_xuetang, R.id.ll_yundong, R.id.ll_shuimian, R.id.ll_tizhong};
		Class<?>[] screens = {ActBPHistry.class, BloodGlucoseHistoryActivity.class, ActSportHistory.class,
				ActSleepHistory.class, SlimmingHistory.class};
		for (int i = 0; i < rows.length; i++) {
			health.findViewById(rows[i]).performClick();
			Intent history = shadowOf(item).getNextStartedActivity();
			assertEquals(screens[i].getName(), history.getComponent().getClassName());
			assertEquals(mum.profileId + "", history.getStringExtra("old_id"));
		}

		health.findViewById(R.id.bt_family_quxiao).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent list = started(item);
		assertEquals(OldMainActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(routes().relations.isEmpty() && item.isFinishing());
		// After the one list screen nothing else may have been started, which is what shows the
		// unfollow leaves only once.
		assertNull(shadowOf(item).getNextStartedActivity());
	}

	@Test
	public void behaviourFollowsTheBindingListAndTheMenuOpensItsScreens() throws Exception {
		family(true);
		FamilyItemActivity item = member();
		View behaviour = page(item, 1);
		// Before any device is bound, the location shows its not-monitored text and the report
		// area leads to the binding screen.
		waitFor(() -> "未监测".equals(text(behaviour, R.id.location_info)));
		behaviour.findViewById(R.id.health_report_layout).performClick();
		assertEquals(EBanDeviceBindingActivity.class.getName(), started(item).getComponent().getClassName());

		bind();
		// The binding result broadcast makes the page query the device list again, hence two
		// follow-list requests in total.
		item.sendBroadcast(new Intent("EBBINDRESULTACTION"));
		waitFor(() -> "1次".equals(text(behaviour, R.id.fall_over)));
		assertEquals(2, requests("v1/device/follow/list"));
		assertEquals("北京市和平里社区 1次 21小时 睡眠8小时0分钟", text(behaviour, R.id.location_info) + " "
				+ text(behaviour, R.id.today_man_alert) + " " + text(behaviour, R.id.total_adorn) + " "
				+ text(behaviour, R.id.yesterday_data_state));
		assertEquals("作息规律，夜间睡眠6.5小时，午睡1.5小时", text(behaviour, R.id.top_notice));
		// once a device is found, the not-bound marks go and the report area no longer leads to binding
		assertEquals(View.GONE, behaviour.findViewById(R.id.alarm_notbind).getVisibility());
		assertEquals(View.VISIBLE, behaviour.findViewById(R.id.alarm_image).getVisibility());
		behaviour.findViewById(R.id.health_report_layout).performClick();
		assertNull(shadowOf(item).getNextStartedActivity());

		item.moreClickListener();
		View menu = shadowOf(item.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.affection_money).getVisibility());
		menu.findViewById(R.id.affection_remind).performClick();
		Intent remind = started(item);
		assertEquals(FamilyAffectionRemindActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("EB860001", remind.getStringExtra("device_no"));

		// a pull-down whose requests fail ends its indicator
		cutNetwork();
		PullToRefreshScrollView pull = (PullToRefreshScrollView) behaviour.findViewById(R.id.pr_scrollview);
		TextView hint = (TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(0);
		// Idling the main looper lets the refresh header switch to its loading text before the
		// failed requests bring it back to the pull hint.
		pull.doPullRefreshing(false, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在加载...", hint.getText().toString());
		waitFor(() -> "下拉可以刷新".contentEquals(hint.getText()));
	}
}
