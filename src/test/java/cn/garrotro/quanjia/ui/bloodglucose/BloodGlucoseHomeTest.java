/*
 * Robolectric tests of BloodGlucoseMainFgActivity as it is opened with a "userid" extra, run
 * against the test server that BloodGlucoseCase provides. Each test logs in its own user with
 * loginAs and seeds data with upload or post. It then builds the activity through open and polls
 * views with waitFor, because the home fills itself in asynchronously. The tests cover today's
 * reading and counts, the right sliding menu fed by a broadcast, and a reload after manual input
 * returns. They also cover a bound meter's reading without a meal period, the first-use choice,
 * and a stale token sending the user to the login screen.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.login.UserLogin;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Job 1: the blood-glucose home as the home grid opens it (extra userid).
 */
public class BloodGlucoseHomeTest extends BloodGlucoseCase {

	/**
	 * Builds the activity through setup, so it is created, started and resumed. The "userid" extra
	 * is the profile id turned into a string.
	 */
	private BloodGlucoseMainFgActivity open(User u) {
		Intent intent = new Intent(app(), BloodGlucoseMainFgActivity.class).putExtra("userid", "" + u.getProfile_id());
		return Robolectric.buildActivity(BloodGlucoseMainFgActivity.class, intent).setup().get();
	}

	/**
	 * Returns null when the id is not in the current layout instead of throwing, so waitFor
	 * predicates can poll before the matching views have been inflated.
	 */
	private static String text(BloodGlucoseMainFgActivity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	@Test
	public void todaysReadingRightMenuAndRefreshAfterNewRecord() throws Exception {
		User u = loginAs("bghome");
		long now = System.currentTimeMillis();
		// Three days old, so it is never today's reading, but it still counts in the summary
		// counts checked below.
		upload(u, "5.2", 1, now - 3 * 86400000L, "-1");
		// The newest reading, one minute old, is the one tv_bb_value shows. Period 1 is displayed
		// as 早餐前 on time1.
		upload(u, "6.8", 1, now - 60000, "-1");
		final BloodGlucoseMainFgActivity a = open(u);
		waitFor(() -> "6.8".equals(text(a, R.id.tv_bb_value)));
		assertEquals("偏高", text(a, R.id.bdglucose_status));
		assertEquals("早餐前", text(a, R.id.time1));
		assertEquals("2", text(a, R.id.measure_times));
		// The average covers both seeded readings: (5.2 + 6.8) / 2 = 6.0. Of the two, 6.8 counts
		// as high and 5.2 as normal.
		assertEquals("6.0", text(a, R.id.avg_value));
		assertEquals("1", text(a, R.id.high_times));
		assertEquals("1", text(a, R.id.normal_times));
		// the right menu, fed by the home's broadcast
		waitFor(() -> "偏高".equals(text(a, R.id.tv_report_suggest)));
		assertEquals("血糖偏高，请注意饮食", text(a, R.id.bglucose_notice));
		assertEquals("6.8mmol/l", text(a, R.id.tv_breakfast_bmeal));

		// manual input is started for a result; a new record reloads and opens the report menu
		a.findViewById(R.id.tv_manual_input).performClick();
		// Manual input uses startActivityForResult, so the intent is read from the for-result
		// queue.
		Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BloodGlucoseRecordAddActivity.class.getName(), record.getComponent().getClassName());
		// The add screen is never run, so the new record goes straight to the server before its
		// result is delivered. Result code 2 is what makes the home reload.
		upload(u, "3.9", 3, now, "-1");
		shadowOf(a).receiveResult(record, 2, null);
		waitFor(() -> "3.9".equals(text(a, R.id.tv_bb_value)));
		assertEquals("偏低", text(a, R.id.bdglucose_status));
		// The SlidingMenu wraps the page as the first child of the content frame. It is open after
		// the reload.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(menu.isMenuShowing());
		waitFor(() -> "偏低".equals(text(a, R.id.tv_report_suggest)));
	}

	@Test
	public void boundMeterAndTheMealPeriodOfAMeterReading() throws Exception {
		final User u = loginAs("bgmeal");
		// Binds meter 77001 to the user. The upload below names that same meter with period 0,
		// which is a reading that still lacks a meal period.
		post("v1/device/bind", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "appid", "2",
				"device_sn", "2016020501", "device_no", "77001");
		// the meter reports a reading without a meal period
		upload(u, "9.0", 0, System.currentTimeMillis() - 60000, "77001");
		final BloodGlucoseMainFgActivity a = open(u);
		waitFor(() -> "糖护士血糖仪".equals(text(a, R.id.tv_device_bind)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.device_status).getVisibility());
		waitFor(() -> "9.0".equals(text(a, R.id.tv_bb_value)));
		// For such a reading the home shows the meal-period dialog without being asked.
		Dialog meals = ShadowDialog.getLatestDialog();
		assertTrue(meals.isShowing());
		// tv_night maps to period 7, which the server then stores on the reading.
		meals.findViewById(R.id.tv_night).performClick();
		waitFor(() -> server.records(u.getProfile_id(), "bg").get(0).get("period").getAsInt() == 7);
		// Keeps the last updatepreiod request in the log. If none was sent, update stays null and
		// the assertion below throws.
		ApiServer.Req update = null;
		for (ApiServer.Req r : server.log) {
			update = "v1/bg/updatepreiod".equals(r.path) ? r : update;
		}
		assertEquals(u.getToken(), update.get("token"));
		assertEquals("77001", update.get("device_no"));
		// After the period update, the home reloads its single report. Waiting until that request
		// is the newest in the log orders the checks.
		waitFor(() -> "v1/bg/singlereport".equals(server.log.get(server.log.size() - 1).path));
		waitFor(() -> "凌晨".equals(text(a, R.id.time1)));
	}

	@Test
	public void withoutReadingOrMeterTheChoiceLeadsToRecordingOrBinding() throws Exception {
		User u = loginAs("bgnew");
		final BloodGlucoseMainFgActivity a = open(u);
		// The choice page appears only after loading finds neither a reading nor a meter, so its
		// view is polled for.
		waitFor(() -> a.findViewById(R.id.tv_choice_input) != null);
		a.findViewById(R.id.tv_choice_input).performClick();
		ShadowActivity.IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BloodGlucoseRecordAddActivity.class.getName(), record.intent.getComponent().getClassName());
		assertEquals(2, record.requestCode);

		a.findViewById(R.id.tv_choice_bind).performClick();
		Intent bind = shadowOf(a).getNextStartedActivity();
		// The bind screen is told it came from the choice page.
		assertTrue(bind.getBooleanExtra("from_choice", false));
		// Binding happens on the server before the bind screen is built, so the screen finds a
		// bound meter on its first load.
		post("v1/device/bind", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "appid", "2",
				"device_sn", "2016020501", "device_no", "77002");
		// the bind screen finds the bound meter, tells the home and closes; the home shows the main page
		final BloodGlucoseBindDeviceActivity b = Robolectric.buildActivity(BloodGlucoseBindDeviceActivity.class, bind).setup().get();
		waitFor(b::isFinishing);
		waitFor(() -> "糖护士血糖仪".equals(text(a, R.id.tv_device_bind)));
		// The choice page has been replaced, so its views are gone from the hierarchy.
		assertEquals(null, a.findViewById(R.id.tv_choice_input));
	}

	@Test
	public void anExpiredLoginLeadsToTheLoginScreen() throws Exception {
		User u = loginAs("bgstale");
		// Saving a stale token makes every request the activity sends fail as an expired login.
		// The app then logs out and starts UserLogin.
		u.setToken("stale");
		app().saveLoginInfo(u);
		final BloodGlucoseMainFgActivity a = open(u);
		waitFor(() -> !app().isLogin());
		assertEquals(UserLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
