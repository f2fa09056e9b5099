/*
 * Tests the home tab AppMain against the test server and shared preferences. It covers banner
 * loading, sizing, targets and auto-rotation. It also covers the module grid's taps, its drag
 * reordering and moving cells to the more list, with the order saved under IndexPageCoutom.
 * Further cases cover entries that send logged-out users to UserLogin, and the task claim with its
 * grade track animation. Grid cells are reached through the static MyGridView cells and the popup
 * through AppMain.popupWindow, so some state lives in statics shared across tests.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.BannerWebActivity;
import cn.garrotro.quanjia.ui.IndexPageCustom;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseMainFgActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPMain;
import cn.garrotro.quanjia.ui.careold.OldMainActivity;
import cn.garrotro.quanjia.ui.child.AttentionChildActivity;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.healthassessment.HealthassessmentActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.message.MessageActivity;
import cn.garrotro.quanjia.ui.task.MyUtil;
import cn.garrotro.quanjia.ui.task.TaskActivity;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.NotifyUtil;
import cn.garrotro.quanjia.widget.MyGridView;
import cn.garrotro.quanjia.widget.MyGridView_Item;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 7 and 8: the home tab's banner, module grid, login-gated entries and task/grade track. */
public class AppMainTest extends HomeCase {

	/**
	 * AppMain.isTaskActivityStart is static and one test sets it, so it is reset after each test
	 * to keep later tests from seeing it.
	 */
	@After
	public void resetTaskFlag() {
		AppMain.isTaskActivityStart = false;
	}

	private static AppMain launch() {
		// setup() takes the activity through create, start, resume and visible, so views are laid
		// out by the time tests read sizes and positions.
		return Robolectric.buildActivity(AppMain.class).setup().get();
	}

	private static View cell(MyGridView_Item item) {
		return item.findViewById(R.id.MyGridViewItemLayout);
	}

	private static void touch(View grid, long down, int action, View at) {
		// DOWN, MOVE and UP must share the same down time to form one gesture; the point is 10 px
		// inside the target's left and top edges.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.getLeft() + 10, at.getTop() + 10, 0));
	}

	@Test
	public void bannersLoadRotateAndOpenTheirTargets() throws Exception {
		AppMain main = launch();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		PagerAdapter banners = pager.getAdapter();
		assertEquals(3, banners.getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		// The ad area's height is expected to be three tenths of its width within 1 px, for
		// example 144 for a width of 480.
		assertEquals(main.findViewById(R.id.layoutAd).getWidth() * 3 / 10, main.findViewById(R.id.layoutAd).getHeight(), 1);

		// A throwaway FrameLayout lets instantiateItem build each banner's view so its click
		// handler can be run directly.
		FrameLayout pages = new FrameLayout(main);
		((View) banners.instantiateItem(pages, 0)).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BannerWebActivity.class.getName(), web.getComponent().getClassName());
		BannerWebActivity page = Robolectric.buildActivity(BannerWebActivity.class, web).setup().get();
		assertEquals("http://h5.example/event/health-week.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		((View) banners.instantiateItem(pages, 1)).performClick();
		// Banner 1 needs a login: logged out it opens UserLogin with the login extra "miao", and
		// after loginAs the same banner opens ActBPMain; banner 2 opens without a login.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("miao", login.getStringExtra("login"));
		((View) banners.instantiateItem(pages, 2)).performClick();
		assertEquals(HealthassessmentActivity.class.getName(), started(main));
		loginAs("amy");
		((View) banners.instantiateItem(pages, 1)).performClick();
		assertEquals(ActBPMain.class.getName(), started(main));

		// Left alone, the pager turns by itself from the first banner to the second.
		waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void gridOpensModulesMovesToMoreAndSavesOrder() throws Exception {
		grid("医生咨询:1", "健康评估:2", "血压:5", null, "瘦身:8");
		AppMain main = launch();
		View grid = main.findViewById(R.id.mygridview);
		cell(MyGridView.c11).performClick();
		assertEquals(DoctorConsultationActivity.class.getName(), started(main));
		// The fourth grid entry is null; tapping its cell, c14, opens IndexPageCustom for a result
		// instead of a module.
		cell(MyGridView.c14).performClick();
		assertEquals(IndexPageCustom.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		long down = SystemClock.uptimeMillis();
		touch(grid, down, MotionEvent.ACTION_DOWN, MyGridView.c12);
		// Holding the press for a second before moving starts the drag; dropping c12's module on
		// c11 swaps the first two names saved as code_0 and code_1.
		idle(1000);
		touch(grid, down, MotionEvent.ACTION_MOVE, MyGridView.c11);
		touch(grid, down, MotionEvent.ACTION_UP, MyGridView.c11);
		SharedPreferences prefs = app().getSharedPreferences("IndexPageCoutom", 0);
		assertEquals("健康评估", prefs.getString("code_0", null));
		assertEquals("医生咨询", prefs.getString("code_1", null));
		idle(1000);

		// Long-pressing shows the cell's item_CH control; tapping it moves 健康评估 out, so it is
		// saved as x_code_1 while 医生咨询 takes code_0 and the cell's label.
		cell(MyGridView.c11).performLongClick();
		MyGridView.c11.findViewById(R.id.item_CH).performClick();
		idle(1000);
		assertEquals("已移至[更多]", ShadowToast.getTextOfLatestToast());
		assertEquals(2, prefs.getInt("size", 0));
		assertEquals("医生咨询", prefs.getString("code_0", null));
		assertEquals("健康评估", prefs.getString("x_code_1", null));
		assertEquals("医生咨询", ((TextView) MyGridView.c11.findViewById(R.id.item_B)).getText());

		cell(MyGridView.c11).performLongClick();
		MyGridView.c11.findViewById(R.id.item_CH).performClick();
		idle(1000);
		assertEquals(2, prefs.getInt("size", 0));
		assertEquals(2, prefs.getInt("x_size", 0));
	}

	@Test
	public void gatedModulesNeedLogin() {
		grid("血压:5", "血糖:7", null);
		AppMain main = launch();
		// Both 血压 and 血糖 are gated: the first tap, made while logged out, goes to login, and after
		// loginAs the second opens with the profile id as a string in "userid".
		cell(MyGridView.c11).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("miao", login.getStringExtra("login"));
		User user = loginAs("amy");
		cell(MyGridView.c12).performClick();
		Intent bg = shadowOf(main).getNextStartedActivity();
		assertEquals(BloodGlucoseMainFgActivity.class.getName(), bg.getComponent().getClassName());
		assertEquals("" + user.getProfile_id(), bg.getStringExtra("userid"));
	}

	@Test
	public void messageElderAndChildEntriesNeedLogin() {
		AppMain main = launch();
		int[] entries = {R.id.set, R.id.guanzhulaoren, R.id.guanzhuertong};
		for (int id : entries) {
			main.findViewById(id).performClick();
			assertEquals(UserLogin.class.getName(), started(main));
		}
		// Each logged-out tap shows the please_login toast; only the last one is read.
		assertEquals(app().getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

		loginAs("amy");
		// A notification posted before messages are opened must be gone afterwards, which is
		// checked under id 1.
		NotifyUtil.addAppNotify(app(), "新消息", "全嘉健康", "新消息", MessageActivity.class, Notification.DEFAULT_ALL);
		main.findViewById(R.id.set).performClick();
		assertEquals(MessageActivity.class.getName(), started(main));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));
		main.findViewById(R.id.guanzhulaoren).performClick();
		assertEquals(OldMainActivity.class.getName(), started(main));
		main.findViewById(R.id.guanzhuertong).performClick();
		assertEquals(AttentionChildActivity.class.getName(), started(main));
	}

	@Test
	public void claimedTaskShowsGradeTrackAndOpensTasks() {
		User user = loginAs("amy");
		user.setLevel("12");
		app().saveLoginInfo(user);
		AppMain main = launch();
		View claim = main.findViewById(R.id.rl_get_task);
		View track = main.findViewById(R.id.rlt_animation_layout);
		assertEquals(View.VISIBLE, claim.getVisibility());
		claim.performClick();
		// Claiming stores a per-user flag, isReceive followed by the profile id, in the Task
		// preferences; gradeTrackTakesEveryLevel sets the same flag so it starts already claimed.
		assertTrue(app().getSharedPreferences("Task", 0).getBoolean("isReceive" + user.getProfile_id(), false));
		assertEquals(View.VISIBLE, track.getVisibility());
		assertEquals("V12", ((TextView) main.findViewById(R.id.tv_grade)).getText().toString());
		// Three seconds let the animation finish; the marker then sits 13 dp left of its target
		// point, within half a pixel.
		idle(3000);
		// level 12 ends on the eighth point of the track
		assertEquals(main.findViewById(R.id.iv_test7).getX() - DensityUtil.dip2px(app(), 13), main.findViewById(R.id.ll_grade_view).getX(), 0.5f);
		assertEquals(-16384, ((TextView) main.findViewById(R.id.tv_graded10)).getCurrentTextColor());

		View pop = AppMain.popupWindow.getContentView();
		assertEquals(MyUtil.popWindowTextShow(), ((TextView) pop.findViewById(R.id.tv_pop_content)).getText().toString());
		pop.findViewById(R.id.ll_pop).performClick();
		assertEquals(TaskActivity.class.getName(), started(main));
		// Both the popup and the track itself open TaskActivity, and opening it sets the static
		// flag that resetTaskFlag clears.
		track.performClick();
		assertEquals(TaskActivity.class.getName(), started(main));
		assertTrue(AppMain.isTaskActivityStart);
	}

	@Test
	public void gradeTrackTakesEveryLevel() {
		User user = loginAs("amy");
		app().getSharedPreferences("Task", 0).edit().putBoolean("isReceive" + user.getProfile_id(), true).commit();
		user.setLevel("28");
		app().saveLoginInfo(user);
		// Unlike launch(), this also passes windowFocusChanged(true), and five seconds of idle
		// time are given before the marker position is read.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().windowFocusChanged(true).get();
		idle(5000);
		// Level 28 lands on iv_test13 and level 8 on iv_test4, each 13 dp to the left as in the
		// claim test.
		assertEquals(main.findViewById(R.id.iv_test13).getX() - DensityUtil.dip2px(app(), 13), main.findViewById(R.id.ll_grade_view).getX(), 0.5f);

		user.setLevel("8");
		app().saveLoginInfo(user);
		AppMain eight = Robolectric.buildActivity(AppMain.class).setup().windowFocusChanged(true).get();
		idle(5000);
		assertEquals(eight.findViewById(R.id.iv_test4).getX() - DensityUtil.dip2px(app(), 13), eight.findViewById(R.id.ll_grade_view).getX(), 0.5f);

		user.setLevel("V2");
		app().saveLoginInfo(user);
		Activity odd = Robolectric.buildActivity(AppMain.class).setup().windowFocusChanged(true).get();
		// A level that already starts with V is shown with a second V in front, so "V2" reads
		// "VV2".
		assertEquals("VV2", ((TextView) odd.findViewById(R.id.tv_grade)).getText().toString());
	}

	@Test
	public void closedHomeTabLetsGoOfItsReceiverAndStopsTurningBanners() throws Exception {
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).setup();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		controller.pause().stop().destroy();
		// Matching by name prefix also covers inner and anonymous receiver classes of AppMain,
		// whose names start with AppMain's name.
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(AppMain.class.getName()));
		}
		// Real time has to pass for any running timer, and idling then flushes posted work; a
		// destroyed tab must still show the first banner.
		Thread.sleep(5500);
		idle(100);
		assertEquals(0, pager.getCurrentItem());
	}
}
