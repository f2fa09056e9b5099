/*
 * Tests the elder's alert list and yesterday's rest periods, both opened from the behaviour page
 * of the member screen. The second test checks the refusals when the son does not follow the elder
 * or she has no bound device. Both depend on family() and bind() from ElderCareCase running first.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the elder's alerts and yesterday's rest periods with the activity dial. */
public class AlertsAndRestTest extends ElderCareCase {

	@Test
	public void alertsCountTodayAndRestSumsEachKind() throws Exception {
		family(true);
		bind();
		FamilyItemActivity item = member();
		// Page 1 of the member pager is the behaviour page; the fall count reaching "1次" shows its
		// data has loaded.
		View behaviour = MemberPageTest.page(item, 1);
		waitFor(() -> "1次".equals(text(behaviour, R.id.fall_over)));

		behaviour.findViewById(R.id.alert_layout).performClick();
		FamilyAlarmListActivity alarms = next(item, FamilyAlarmListActivity.class);
		// Three alerts in total, two of them today.
		waitFor(() -> text(alarms, R.id.alarm_total).equals("3次"));
		assertEquals("2次", text(alarms, R.id.alarm_today));
		ListView list = (ListView) alarms.findViewById(R.id.alarm_list);
		View first = list.getAdapter().getView(0, null, list);
		// The first row joins time, alert type and location into the text checked here.
		assertEquals("15:02 手动告警 北京市和平里社区", text(first, R.id.alarm_time) + " " + text(first, R.id.alarm_type)
				+ " " + text(first, R.id.alarm_location));

		behaviour.findViewById(R.id.yesterday_data_state_layout).performClick();
		FamilyBehaviorDataActivity rest = next(item, FamilyBehaviorDataActivity.class);
		ListView periods = (ListView) rest.findViewById(R.id.behavior_list);
		// Yesterday is split into seven periods, and the first is the night's sleep.
		waitFor(() -> periods.getAdapter().getCount() == 7);
		View sleep = periods.getAdapter().getView(0, null, periods);
		assertEquals("00:00-06:30 睡眠 6小时30分", text(sleep, R.id.time1) + " " + text(sleep, R.id.time2) + " " + text(sleep, R.id.time3));
		assertEquals("轻量活动9小时/天", text(rest, R.id.behaviour_describle));
		// Two taps on the dial move the description from light activity (9 hours) to sleep (8
		// hours).
		rest.findViewById(R.id.activity_scale).performClick();
		rest.findViewById(R.id.activity_scale).performClick();
		assertEquals("睡眠8小时/天", text(rest, R.id.behaviour_describle));
	}

	@Test
	public void deviceDataNeedsAFollowedElderAndHerDevice() throws Exception {
		family(false);
		bind();
		// The alarm screen is opened directly with device and elder extras, skipping the member
		// page.
		Intent open = new Intent().putExtra("device_no", "EB860001").putExtra("currentId", mum.profileId + "");
		Robolectric.buildActivity(FamilyAlarmListActivity.class, open).setup();
		waitFor(() -> "没有关注这位家人".equals(toast()));
		// Adding the relation and clearing every binding moves the failure from the follow check
		// to the device check.
		routes().addRelation(me.getProfile_id(), mum.profileId, 1, "妈妈");
		routes().bindings.clear();
		Robolectric.buildActivity(FamilyBehaviorDataActivity.class, open).setup();
		waitFor(() -> "未绑定设备".equals(toast()));
	}
}
