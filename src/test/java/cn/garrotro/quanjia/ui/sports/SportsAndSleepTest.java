/*
 * Exercises the daily sport and sleep pages of ActSportsAndSleep: paging back through days, the
 * step target dialog, manual step and sleep entry, and the share sheet. Data comes from the test
 * server and from the phone's step cache. Each test seeds server records or the cache, opens the
 * screen from the home tile, and waits for the request it expects before reading views. Pages are
 * read through SportsTestCase helpers that index adapter views by FIRST_PAGE_POSITION minus the
 * number of days back. The static target and the picker reference are reset in the base class
 * before each test.
 */
package cn.garrotro.quanjia.ui.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.sports.SportsVpHelper;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.ShareDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;

/**
 * The daily sport and sleep pages of ActSportsAndSleep, the step target, manual entries and share.
 */
public class SportsAndSleepTest extends SportsTestCase {

	@Test
	public void dailyStepsShowEachDayAndTodayFromThePhone() throws Exception {
		User u = loginAs("ann");
		// Yesterday comes from the server with fractional values, which the page rounds: 2592.6
		// shows as 2593 and 196.4 as 196.
		sport(u.getProfile_id(), day(1), 4321, "2592.6", "196.4");
		// Today is read from the local step cache instead; 1500 steps show a distance of 900, that
		// is 0.6 per step.
		StepCacheUrils.updateStep(CatcheFile.getSportStorge(app()), 1500, day(0));
		ActSportsAndSleep act = openFromHome();
		assertEquals(day(0), text(act, R.id.tv_time));
		assertEquals("1500", sportText(act, 0, R.id.tv_step));
		assertEquals("900", sportText(act, 0, R.id.tv_distance));

		// ib_before moves one day back, and that day's page is loaded from the server.
		act.findViewById(R.id.ib_before).performClick();
		waitFor(() -> sportText(act, 1, R.id.tv_step).equals("4321"));
		assertEquals("2593", sportText(act, 1, R.id.tv_distance));
		assertEquals("196", sportText(act, 1, R.id.tv_caloire));
		assertEquals("10000", sportText(act, 1, R.id.tv_target_step));
		assertEquals(day(1), text(act, R.id.tv_time));
		// Away from today a back-to-today control appears, and tapping it returns the bar to
		// today.
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_backtoday).getVisibility());

		act.findViewById(R.id.tv_backtoday).performClick();
		assertEquals(day(0), text(act, R.id.tv_time));
	}

	@Test
	public void offlineDaysComeFromTheStepCache() throws Exception {
		loginAs("ron");
		StepCacheUrils.updateStep(CatcheFile.getSportStorge(app()), 2500, day(2));
		ActSportsAndSleep act = openFromHome();
		// The network is dropped only after the screen has opened; the last assertion checks that
		// no day request was sent for two days back.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		act.findViewById(R.id.ib_before).performClick();
		act.findViewById(R.id.ib_before).performClick();
		assertEquals("2500", sportText(act, 2, R.id.tv_step));
		// 2500 cached steps give a distance of 1500 (0.6 per step) and 113 calories.
		assertEquals("1500", sportText(act, 2, R.id.tv_distance));
		assertEquals("113", sportText(act, 2, R.id.tv_caloire));
		assertFalse(asked("v1/sport/day", "day", day(2)));
	}

	/** Taps the target button of the page n days back and picks the picker's entry at index. */
	static void chooseTarget(ActSportsAndSleep act, int back, int index) throws Exception {
		FgSport fg = (FgSport) act.getSupportFragmentManager().findFragmentByTag("sport");
		// The target button of the page n days back sits under key FIRST_PAGE_POSITION minus n.
		View button = fg.adapter.mViews.get(FgSport.FIRST_PAGE_POSITION - back).get(R.id.btnSetTarget);
		// The page may show before its click listener is attached, so the helper waits for one
		// before clicking.
		waitFor(button::hasOnClickListeners);
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
		// NumberPicker.setValue does not notify listeners, so the change listener is called
		// directly with the old value and the chosen index.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), index);
		// The dialog's negative button is the one that applies the choice.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void stepTargetIsKeptFromItsDayOn() throws Exception {
		loginAs("bob");
		ActSportsAndSleep act = openFromHome();
		act.findViewById(R.id.ib_before).performClick();
		waitFor(() -> asked("v1/sport/day", "day", day(1)));
		// Picker index 11 yields 15000, as the wait that follows shows.
		chooseTarget(act, 1, 11);
		waitFor(() -> sportText(act, 1, R.id.tv_target_step).equals("15000"));
		// The target is uploaded together with the day it was set on.
		assertEquals("15000", last("v1/sport/target").get("steps"));
		assertEquals(day(1), last("v1/sport/target").get("day"));

		act.findViewById(R.id.ib_before).performClick();
		waitFor(() -> asked("v1/sport/day", "day", day(2)));
		// Two days back, before the target's day, still shows the default 10000.
		waitFor(() -> sportText(act, 2, R.id.tv_target_step).equals("10000"));
		act.findViewById(R.id.ib_after).performClick();
		waitFor(() -> sportText(act, 1, R.id.tv_target_step).equals("15000"));

		// Resetting the static field mimics a fresh start; today must still show 15000, so the
		// value has to come from what was stored, not from the static field.
		SportsVpHelper.target = 10000; // as on a later start of the app
		ActSportsAndSleep later = openFromHome();
		waitFor(() -> sportText(later, 0, R.id.tv_target_step).equals("15000"));
	}

	@Test
	public void stepTargetFallsBackTo10000WhenTheServerCannotBeReached() throws Exception {
		loginAs("bob");
		ActSportsAndSleep act = openFromHome();
		// Binding port 0 and closing the socket leaves a port with nothing listening, and
		// http.proxyPort is pointed at it so the target upload cannot reach the server.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		chooseTarget(act, 0, 13);
		waitFor(() -> "数据设置失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the page keeps 10000 instead of the picked value.
		assertEquals("10000", sportText(act, 0, R.id.tv_target_step));
	}

	@Test
	public void dailySleepShowsHoursAndQuality() throws Exception {
		User u = loginAs("eve");
		// The sleep helper starts at 22:00 the day before, so 8 hours end at 06:00 today, with 7
		// of them effective.
		sleep(u.getProfile_id(), day(0), 8, 7);
		ActSportsAndSleep act = openFromHome();
		act.findViewById(R.id.btn_sleep).performClick();
		waitFor(() -> asked("v1/sleep/day", "day", day(0)));
		waitFor(() -> sleepText(act, 0, R.id.tv_valid_sleep).equals("7.0小时"));
		assertEquals("8.0小时", sleepText(act, 0, R.id.tv_total_sleep));
		// 7 effective hours out of 8 rate 很好; the next check shows a day with no record reads
		// 0.0小时 and rates 良好.
		assertEquals("很好", sleepText(act, 0, R.id.tv_sleep_quality));

		act.findViewById(R.id.ib_before).performClick();
		waitFor(() -> asked("v1/sleep/day", "day", day(1)));
		waitFor(() -> sleepText(act, 1, R.id.tv_total_sleep).equals("0.0小时"));
		assertEquals("良好", sleepText(act, 1, R.id.tv_sleep_quality));
	}

	@Test
	public void manualStepsAreUploadedAndShownOnTheirDay() throws Exception {
		User u = loginAs("cat");
		ActSportsAndSleep act = openFromHome();
		// With the sport page shown, the recording item starts the step entry screen for a result.
		menu(act, R.id.movement_ll_recording);
		ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		ActSportInputData input = Robolectric.buildActivity(ActSportInputData.class, asked.intent).setup().get();
		// The entry screen starts on today's date.
		assertEquals(day(0), text(input, R.id.tv_item04_mid));
		((EditText) input.findViewById(R.id.et_item01_mid)).setText("8000");
		((EditText) input.findViewById(R.id.et_item02_mid)).setText("4800");
		((EditText) input.findViewById(R.id.et_item03_mid)).setText("300");
		input.findViewById(R.id.btn_submit).performClick();
		waitFor(input::isFinishing);
		// Index 0 is this profile's first sport record, since none was seeded before.
		JsonObject stored = server.records(u.getProfile_id(), "sport").get(0);
		assertEquals(day(0), stored.get("date_time").getAsString());
		assertEquals("8000", stored.get("step").getAsString());

		// Delivering the entry screen's result makes the sport page reload today from the server.
		shadowOf(act).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		waitFor(() -> sportText(act, 0, R.id.tv_step).equals("8000"));
		assertEquals("4800", sportText(act, 0, R.id.tv_distance));
	}

	@Test
	public void manualStepsMustBeFrom1To20000() throws Exception {
		loginAs("cat");
		// The entry screen is built directly with a date three days back.
		ActSportInputData input = Robolectric.buildActivity(ActSportInputData.class, new Intent().putExtra("date", day(3))).setup().get();
		EditText steps = (EditText) input.findViewById(R.id.et_item01_mid);
		// An empty field and 0 both fail the lower bound; 20001 fails the upper bound of 20000.
		for (String[] c : new String[][] {{"", "步数不能小于1"}, {"0", "步数不能小于1"}, {"20001", "步数不能大于20000"}}) {
			steps.setText(c[0]);
			input.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the invalid cases may send an upload.
		assertNull(last("v1/sport/upload"));
	}

	/** Opens the time picker of a row and takes what it shows. */
	static void pickTime(Activity input, int row) {
		input.findViewById(row).performClick();
		// Idling the main looper runs the posted work, so ActDatePicker.act is set before the next
		// line uses it.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming without any change takes the picker's default time.
		ActDatePicker.act.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void manualSleepIsUploadedAndShownOnItsDay() throws Exception {
		User u = loginAs("dan");
		ActSportsAndSleep act = openFromHome();
		// The sleep tab is shown first, so the recording item starts the sleep entry screen and
		// not the step one.
		act.findViewById(R.id.btn_sleep).performClick();
		waitFor(() -> asked("v1/sleep/day", "day", day(0)));
		menu(act, R.id.movement_ll_recording);
		ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		ActSleepInputData input = Robolectric.buildActivity(ActSleepInputData.class, asked.intent).setup().get();
		((EditText) input.findViewById(R.id.et_item01_mid)).setText("7.25");
		pickTime(input, R.id.rl_item03);
		pickTime(input, R.id.rl_item04);
		// The default start is 22:00 yesterday and the default end is 08:00 today.
		assertEquals("昨天:22:00", text(input, R.id.tv_item03_mid));
		assertEquals("今天:08:00", text(input, R.id.tv_item04_mid));
		input.findViewById(R.id.btn_submit).performClick();
		waitFor(input::isFinishing);
		JsonObject stored = server.records(u.getProfile_id(), "sleep").get(0);
		assertEquals(day(0), stored.get("date_time").getAsString());
		// Effective time is stored in seconds: 7.25 × 3600 = 26100.
		assertEquals("26100", stored.get("effect_duration").getAsString());
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(0) + " 08:00").getTime();
		assertEquals(String.valueOf(end), stored.get("end_at").getAsString());
		// Times are epoch milliseconds, and the night spans 10 hours, so start_at is end_at minus
		// 36,000,000.
		assertEquals(String.valueOf(end - 10 * 3600000L), stored.get("start_at").getAsString());

		shadowOf(act).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// 7.25 hours shows rounded to one decimal as 7.3, and the 10-hour span becomes the total.
		waitFor(() -> sleepText(act, 0, R.id.tv_valid_sleep).equals("7.3小时"));
		assertEquals("10.0小时", sleepText(act, 0, R.id.tv_total_sleep));
		assertEquals("良好", sleepText(act, 0, R.id.tv_sleep_quality));
	}

	@Test
	public void manualSleepNeedsAnEffectiveTimeWithinTheNight() throws Exception {
		loginAs("dan");
		ActSleepInputData input = Robolectric.buildActivity(ActSleepInputData.class, new Intent().putExtra("date", day(2))).setup().get();
		// An empty field fails, and so does 10.5 hours, which is longer than the 10-hour default
		// night.
		for (String[] c : new String[][] {{"", "请输入有效睡眠时间"}, {"10.5", "有效时间输入不合理"}}) {
			((EditText) input.findViewById(R.id.et_item01_mid)).setText(c[0]);
			input.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Neither invalid entry may send an upload.
		assertNull(last("v1/sleep/upload"));
	}

	@Test
	public void shareOpensTheSheetForTheShownPage() throws Exception {
		User u = loginAs("fay");
		ActSportsAndSleep act = openFromHome();
		// ShareDialog keeps its link in a private mShareUrl field, which is read by reflection.
		Field url = ShareDialog.class.getDeclaredField("mShareUrl");
		url.setAccessible(true);
		menu(act, R.id.movement_ll_share);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
		// The sport page's link carries action yundong, the profile id and the day shown.
		assertTrue(((String) url.get(sheet)).contains("action=yundong&userid=" + u.getProfile_id() + "&day=" + day(0)));

		act.findViewById(R.id.btn_sleep).performClick();
		menu(act, R.id.movement_ll_share);
		// After switching to the sleep page, the link carries action shuimian.
		assertTrue(((String) url.get(ShadowDialog.getLatestDialog())).contains("action=shuimian&userid=" + u.getProfile_id()));
	}
}
