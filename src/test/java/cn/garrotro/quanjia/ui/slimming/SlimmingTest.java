/*
 * Exercises the slimming screen, whose day pager shows one SlimmingState fragment per day,
 * together with SlimmingInputDataActivity. That input screen records a weight (type 2) or sets a
 * target (type 9) and returns its result intent. `settle` polls until the cumulative count of
 * `v1/slimming/info` requests reaches a given total and the shown page has left its "--"
 * placeholder. Each call therefore passes the running total for that test, not a per-step count.
 * The tests check figures derived from height and weight, the input screen's limits, logout on a
 * rejected token, and sharing to WeChat.
 */
package cn.garrotro.quanjia.ui.slimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.FragmentViewPagerAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.slimming.SlimmingPostRequestHelper;
import cn.garrotro.quanjia.ui.login.UserLogin;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The slimming screen: the day's weight pages, recording a weight, setting a target, sharing.
 */
public class SlimmingTest extends SlimmingCase {

	/**
	 * Each call builds a new Slimming screen over the same stored state. The final wizard check
	 * relies on this to see a second run.
	 */
	private Slimming slimming() {
		return Robolectric.buildActivity(Slimming.class, new Intent().putExtra("slimming", "slimming")).setup().get();
	}

	/** The shown page of the day pager. */
	private static SlimmingState page(Activity act) {
		ViewPager vp = act.findViewById(R.id.view_pager);
		// The fragment at the pager's current item, i.e. the day on screen.
		return (SlimmingState) ((FragmentViewPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
	}

	/** Waits until the shown page holds the day's answer. */
	private void settle(Activity act, int infoRequests) throws Exception {
		ViewPager vp = act.findViewById(R.id.view_pager);
		waitFor(() -> {
			// Advances the pager's scroll on every poll, so a page change started by a tap
			// finishes inside the wait.
			vp.computeScroll();
			// The range field reads "--" until the day's answer is bound, which makes it a marker
			// that the page is filled.
			return requests("v1/slimming/info") >= infoRequests && page(act).getView() != null
					&& !"--".equals(text(page(act).getView(), R.id.tvWeightbz));
		});
	}

	private void setTarget(User u, String begin, String target, int days) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", u.getToken());
		p.put("profile_id", "" + u.getProfile_id());
		p.put("begin_weight", begin);
		p.put("target_weight", target);
		p.put("target_time", day(days) + " 12:00:00");
		// Sets the target through the app's own request helper with an end time at noon `days`
		// ahead. Waiting for exactly one target request ensures it exists before the screen asks
		// for it.
		new SlimmingPostRequestHelper(app(), "target").sendPOSTRequest(URLs.SLIMMING_SET_TARGET, p);
		waitFor(() -> requests("v1/slimming/target/set") == 1);
	}

	@Test
	public void dayWeightWithTargetAndDayNavigation() throws Exception {
		User u = login("anna", 170);
		weigh(u.getProfile_id(), 80, day(-1) + " 08:00:00");
		weigh(u.getProfile_id(), 75, day(0) + " 08:00:00");
		setTarget(u, "80", "70", 30);
		Slimming act = slimming();
		View wizard = act.findViewById(R.id.layoutWizard);
		assertNotNull(wizard.getBackground());
		// A single touch on the first-run overlay dismisses it.
		wizard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, wizard.getVisibility());
		settle(act, 2);

		View today = page(act).getView();
		assertEquals(day(0), text(act.getWindow().getDecorView(), R.id.tt_title));
		// With 170 cm, 75 kg gives 75 / 2.89 ≈ 25.95, shown as 26.0 and classed 偏重. The range
		// 53.5~69.4 matches 18.5 × 2.89 ≈ 53.47 and 24 × 2.89 ≈ 69.36.
		assertEquals("偏重", page(act).bodytype);
		assertEquals("26.0", text(today, R.id.tvTzzs));
		assertEquals("53.5~69.4", text(today, R.id.tvWeightbz));
		assertEquals("初始: 80.0公斤", text(today, R.id.tvWeights));
		assertEquals("目标: 70.0公斤", text(today, R.id.tvWeighte));
		// Days left until the target end date set 30 days ahead.
		assertEquals("30", text(today, R.id.tvSHdays));
		assertEquals("已减掉", text(today, R.id.tvSHtext4));
		// 80 − 75 = 5.0 kg already lost, and 75 − 70 = 5.0 kg still to lose.
		assertEquals("5.0", text(today, R.id.tvSHweight1));
		assertEquals("5.0", text(today, R.id.tvSHweight2));
		assertEquals("身高：170cm", text(today, R.id.tv_other1));

		// The left arrow moves to the day before; the cumulative info count must reach 5 before
		// the page is read.
		act.findViewById(R.id.left1).performClick();
		settle(act, 5);
		assertEquals(day(-1), text(act.getWindow().getDecorView(), R.id.tt_title));
		waitFor(() -> "80.0".equals(text(page(act).getView(), R.id.tv_body_text)));
		// go-now returns to today, shown with today's 75 kg.
		act.findViewById(R.id.ll_go_now).performClick();
		settle(act, 7);
		assertEquals(day(0), text(act.getWindow().getDecorView(), R.id.tt_title));
		waitFor(() -> "75.0".equals(text(page(act).getView(), R.id.tv_body_text)));

		// The overlay is shown on the first run only.
		assertNull(slimming().findViewById(R.id.layoutWizard).getBackground());
	}

	@Test
	public void recordWeightUpdatesTheStoredUser() throws Exception {
		User u = login("bob", 170);
		Slimming act = slimming();
		settle(act, 2);
		// The record entry starts the input screen for a result, with type 2 for a weight.
		menu(act, R.id.header_more, R.id.movement_ll_recording);
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(2, started.intent.getIntExtra("type", 0));
		SlimmingInputDataActivity input = open(started.intent);
		((EditText) input.findViewById(R.id.edit_begin_weight)).setText("72.5");
		((CheckBox) input.findViewById(R.id.checkbox_item)).setChecked(true);
		// With the checkbox ticked, the stored record gets is_update "1", which is checked below.
		saveButton(input).performClick();
		waitFor(input::isFinishing);

		// No weight was stored before, so record 0 is the one just saved, stamped with today's
		// date.
		JsonObject stored = server.records(u.getProfile_id(), "weight").get(0);
		assertEquals(72.5, stored.get("weight").getAsDouble(), 0);
		assertTrue(stored.get("weigh_time").getAsString().startsWith(day(0) + " "));
		assertEquals("1", stored.get("is_update").getAsString());
		// Activities built separately are not linked, so the input's result intent is handed back
		// to Slimming by hand. The stored login user then carries the new weight.
		shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		settle(act, 4);
		assertEquals(72.5, app().getLoginInfo().getWeight(), 0);
		assertEquals("72.5", text(page(act).getView(), R.id.tv_body_text));
	}

	@Test
	public void setTargetFromTodaysPage() throws Exception {
		User u = login("carl", 170);
		weigh(u.getProfile_id(), 90, day(0) + " 07:00:00");
		Slimming act = slimming();
		settle(act, 2);
		page(act).getView().findViewById(R.id.rl_target).performClick();
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		// The target area starts the input screen with type 9 for setting a target.
		assertEquals(9, started.intent.getIntExtra("type", 0));
		SlimmingInputDataActivity input = open(started.intent);
		((EditText) input.findViewById(R.id.edit_begin_weight)).setText("90");
		((EditText) input.findViewById(R.id.edit_target_weight)).setText("80");
		saveButton(input).performClick();
		waitFor(input::isFinishing);

		// The last request is the target save. Comparing "yyyy-MM-dd HH:mm:ss" strings orders them
		// by date, so this shows the end date lies beyond 27 days ahead, at noon.
		String until = server.log.get(server.log.size() - 1).get("target_time");
		assertTrue(until.endsWith(" 12:00:00") && until.compareTo(day(27)) > 0);
		shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		settle(act, 3);
		waitFor(() -> text(page(act).getView(), R.id.tvWeighte).equals("目标: 80.0公斤"));
		assertEquals("初始: 90.0公斤", text(page(act).getView(), R.id.tvWeights));
		// 90 − 80 = 10.0 kg still to lose.
		assertEquals("10.0", text(page(act).getView(), R.id.tvSHweight2));
	}

	@Test
	public void shareSendsTheScreenToWeChat() throws Exception {
		login("dora", 170);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// A package under WeChat's name makes the app see WeChat as installed. Clearing the sent
		// requests makes index 0 this test's share.
		shadowOf(app().getPackageManager()).installPackage(wx);
		WXAPIFactory.sentRequests.clear();
		Slimming act = slimming();
		menu(act, R.id.header_more, R.id.movement_ll_share);
		// the sheet has no link to copy, so it shows no copy-link button
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_haoyou).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		// The friend option sends to a single chat.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void inputChecksAndExpiredLogin() throws Exception {
		login("eve", 170);
		// Type 2 with today's date opens weight recording directly.
		Intent record = new Intent(app(), SlimmingInputDataActivity.class).putExtra("type", 2).putExtra("date", day(0));
		SlimmingInputDataActivity input = open(record);
		EditText weight = input.findViewById(R.id.edit_begin_weight);
		// An empty weight fails the lower bound of 20; 250 fails the upper bound of 200.
		saveButton(input).performClick();
		assertEquals("体重不应小于20", ShadowToast.getTextOfLatestToast());
		weight.setText("250");
		saveButton(input).performClick();
		assertEquals("体重不应大于200", ShadowToast.getTextOfLatestToast());
		// A weight can't be recorded for a day to come.
		input.findViewById(R.id.ll_target_date).performClick();
		// A future date is refused and the shown date stays today.
		pickDate(day(1));
		assertEquals("日期应早于今天", ShadowToast.getTextOfLatestToast());
		assertEquals(day(0), text(input.getWindow().getDecorView(), R.id.tv_date));

		// Type 9 refuses a target above the begin weight and an end date in the past.
		SlimmingInputDataActivity target = open(new Intent(app(), SlimmingInputDataActivity.class).putExtra("type", 9).putExtra("date", day(30)));
		((EditText) target.findViewById(R.id.edit_begin_weight)).setText("70");
		((EditText) target.findViewById(R.id.edit_target_weight)).setText("75");
		saveButton(target).performClick();
		assertEquals("瘦身目标不能大于初始体重", ShadowToast.getTextOfLatestToast());
		target.findViewById(R.id.ll_target_date).performClick();
		pickDate(day(-1));
		assertEquals("日期应晚于今天", ShadowToast.getTextOfLatestToast());

		// A token the server no longer knows sends the user to the login screen.
		User stale = app().getLoginInfo();
		// A token the server doesn't know makes the save fail: the app logs out and opens the
		// login screen, and nothing is stored.
		stale.setToken("stale");
		app().saveLoginInfo(stale);
		weight.setText("60");
		saveButton(input).performClick();
		waitFor(() -> !app().isLogin());
		assertEquals(UserLogin.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.records(stale.getProfile_id(), "weight").size());
	}

	@Test
	public void bmiClassAtTheCutOffAndWithoutLogin() throws Exception {
		User u = login("finn", 160);
		// 61.44 / 1.6² = 61.44 / 2.56 = 24.0 exactly, and that cut-off value is already classed
		// 偏重.
		weigh(u.getProfile_id(), 61.44, day(0) + " 09:00:00");
		Slimming act = slimming();
		settle(act, 2);
		assertEquals("24.0", text(page(act).getView(), R.id.tvTzzs));
		assertEquals("偏重", page(act).bodytype);

		// A guest sees the login panel and "--", is refused recording, and sends no info request,
		// so the count stays at 2.
		app().Logout();
		Slimming guest = slimming();
		idle();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_slimming_login).getVisibility());
		assertEquals("--", text(page(guest).getView(), R.id.tv_body_text));
		menu(guest, R.id.header_more, R.id.movement_ll_recording);
		assertEquals("请登录注册以后再浏览", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(guest).getNextStartedActivity());
		assertEquals(2, requests("v1/slimming/info"));

		// Without a height the class is the gauge's, worked out with the default height.
		User noHeight = login("gus", 0);
		// With height 0, a 60 kg weighing is classed 正常; the count reaches 4 with this screen's
		// requests.
		weigh(noHeight.getProfile_id(), 60, day(0) + " 09:00:00");
		Slimming gus = slimming();
		settle(gus, 4);
		assertEquals("正常", page(gus).bodytype);
	}

	/** Sets the open date dialog to the day and presses its OK button. */
	private static void pickDate(String day) throws Exception {
		// DatePickerDialog months are zero-based, hence the −1 on the parsed month.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
				Integer.parseInt(day.substring(8, 10)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback run and its toast appear before the caller checks it.
		idle();
	}

	/** The layout's save button (onClick="save"), the last view of the screen. */
	private static View saveButton(Activity act) {
		// The first child of the content frame is the layout root, and its last child is the save
		// button.
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}
}
