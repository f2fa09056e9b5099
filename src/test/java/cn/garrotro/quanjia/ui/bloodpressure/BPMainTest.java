/*
 * Robolectric tests of ActBPMain. Once loading finishes, it places either the first-use FgBPChoice
 * or the FgBPMain dashboard in llv_content, and FgMenuRight sits in rl_right_menu. Each test seeds
 * readings or a bound meter through BPTestCase and the BloodPressureRoutes module, then opens the
 * screen. The tests check the dashboard values, colours and trend, the side menu's report, and
 * saving height and weight. They also check the header popup, a request for today's report when
 * the activity is opened from the personal centre, the renewal dialog for a meter nearing expiry,
 * and the redirect on an expired login.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.ui.task.MyUtil;
import cn.garrotro.quanjia.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.BloodPressureRoutes;

/**
 * Blood-pressure home (ActBPMain): the first-use choice or the dashboard (FgBPMain) with its side
 * menu (FgMenuRight) and header menu.
 */
public class BPMainTest extends BPTestCase {

	/**
	 * Waits until a fragment is placed in llv_content, because the choice between the pages is
	 * made only after loading.
	 */
	private ActBPMain open(Intent intent) throws Exception {
		ActBPMain act = Robolectric.buildActivity(ActBPMain.class, intent).setup().get();
		waitFor(() -> act.getSupportFragmentManager().findFragmentById(R.id.llv_content) != null);
		return act;
	}

	private static String text(ActBPMain act, int id) {
		return text(act.findViewById(android.R.id.content), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Compares text colours as ARGB ints.
	 */
	private static int colour(ActBPMain act, int id) {
		return ((TextView) act.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void withReadingsShowsDashboardAndHeaderMenu() throws Exception {
		reading(loginAs("bpmain"), 1, 120, 80, 70, System.currentTimeMillis());
		ActBPMain act = open(new Intent(app(), ActBPMain.class));
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.llv_content) instanceof FgBPMain);
		View more = act.findViewById(R.id.header_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The header's more button opens a popup whose history item starts ActBPHistry.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.movement_ll_history).performClick();
		assertEquals(ActBPHistry.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutDeviceOrReadingShowsChoice() throws Exception {
		loginAs("bpchoice");
		ActBPMain act = open(new Intent(app(), ActBPMain.class));
		Fragment shown = act.getSupportFragmentManager().findFragmentById(R.id.llv_content);
		assertTrue(shown instanceof FgBPChoice);
		act.findViewById(R.id.ll_choice_binding).performClick();
		assertEquals(ActBindingList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dashboardShowsTodayWeekAndSideMenu() throws Exception {
		User u = loginAs("bpdash");
		// Binds a meter to the profile directly on the server, so the dashboard shows its device
		// name.
		server.module(BloodPressureRoutes.class).bind(u.getProfile_id(), "2016010502", "K-1");
		long now = System.currentTimeMillis();
		reading(u, 1, 118, 76, 66, now - 2 * 24 * 3600 * 1000L);
		// An older normal reading and today's higher one give two measurements, one usual and one
		// unusual, and an upward trend.
		reading(u, 2, 150, 95, 105, now);
		ActBPMain act = open(new Intent(app(), ActBPMain.class));
		waitFor(() -> "150".equals(text(act, R.id.tv_hp_value)) && "康泰血压计".equals(text(act, R.id.tv_device_name)));
		assertEquals(0xffff9a02, colour(act, R.id.tv_hp_value));
		assertEquals(0xffff9a02, colour(act, R.id.tv_lp_value));
		assertEquals(0xffff9a02, colour(act, R.id.tv_hr_value));
		assertEquals("上升", text(act, R.id.tv_trend_info));
		assertEquals("2", text(act, R.id.measure_number));
		assertEquals("1", text(act, R.id.tv_usual));
		assertEquals("1", text(act, R.id.tv_unusual));
		// Loading an abnormal reading sets the BLOOD_HIGHT task state to "1".
		assertEquals("1", MyUtil.getUserTaskInfo(act, u.getProfile_id() + "").mTaskState.get(MyUtil.BLOOD_HIGHT));
		// the side menu got the report through the broadcast
		View menu = act.getSupportFragmentManager().findFragmentById(R.id.rl_right_menu).getView();
		assertEquals("轻度", text(menu, R.id.tv_bp_leve1));
		assertEquals("高血压", text(menu, R.id.tv_bp_leve2));
		assertEquals("55", text(menu, R.id.tv_dis));
		assertEquals("1", text(menu, R.id.tv_m_times));
		assertEquals("10000步/天", text(menu, R.id.tv_advice_step));
		// height and weight from the pen go to the account module's endpoint; the menu reloads
		menu.findViewById(R.id.iv_wight_pen).performClick();
		BPCustomDialog dialog = (BPCustomDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_hight)).setText("170");
		((EditText) dialog.findViewById(R.id.et_wight)).setText("65");
		dialog.findViewById(R.id.iv_ok).performClick();
		waitFor(() -> last("v1/user/userinfo/update") != null);
		assertEquals("170", last("v1/user/userinfo/update").get("height"));
		assertEquals("65", last("v1/user/userinfo/update").get("weight"));
		waitFor(() -> "65.0".equals(text(menu, R.id.tv_weight)));
		// Height 170 with weight 65 shows 65.0 and an advised range of 53.5kg~69.4kg.
		assertEquals("53.5kg~69.4kg", text(menu, R.id.tv_advice_weight));
	}

	@Test
	public void placeholderDateFromMyCenterAsksForToday() throws Exception {
		loginAs("bpmycenter");
		// This extra is what the personal centre passes. With it, the single report is requested
		// for today's date.
		Intent intent = new Intent(app(), ActBPMain.class).putExtra("bloodpressure", "bloodpressure");
		reading(app().getLoginInfo(), 1, 110, 70, 70, System.currentTimeMillis());
		ActBPMain act = open(intent);
		waitFor(() -> last("v1/bpdata/singlereport") != null);
		assertEquals(TimeUtil.getTodayDate(), last("v1/bpdata/singlereport").get("day"));
		waitFor(() -> "110".equals(text(act, R.id.tv_hp_value)));
		// 110 is drawn in a different colour from the 150 reading in the dashboard test.
		assertEquals(0xffa8d322, colour(act, R.id.tv_hp_value));
		// With a single reading there is nothing to compare, so the trend reads 无.
		assertEquals("无", text(act, R.id.tv_trend_info));
	}

	@Test
	public void expiringSimMeterOffersRenewalPage() throws Exception {
		User u = loginAs("bprenew");
		// A bind time 350 days back makes the meter count as nearing expiry, so the renewal dialog
		// opens.
		server.module(BloodPressureRoutes.class).bind(u.getProfile_id(), "2016010502", "K-2")
				.addProperty("bind_time", System.currentTimeMillis() - 350 * 24 * 3600 * 1000L);
		ActBPMain act = open(new Intent(app(), ActBPMain.class));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BPCustomDialog && ShadowDialog.getLatestDialog().isShowing());
		BPCustomDialog renew = (BPCustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("即将到期", ((TextView) renew.findViewById(R.id.tv1)).getText().toString());
		renew.findViewById(R.id.tv_renew).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("buy_url").endsWith("buy.html?commodity_sn=BPKANG"));
		assertEquals(8, web.getIntExtra("page_type", 0));
	}

	@Test
	public void expiredLoginOpensLoginAndLeavesContentEmpty() throws Exception {
		User u = loginAs("bpexpired");
		u.setToken("stale");
		app().saveLoginInfo(u);
		// Built without open, because no fragment is ever placed. next reads the activity that was
		// started.
		ActBPMain act = Robolectric.buildActivity(ActBPMain.class, new Intent(app(), ActBPMain.class)).setup().get();
		assertEquals(UserLogin.class.getName(), next(act).getComponent().getClassName());
		assertNull(act.getSupportFragmentManager().findFragmentById(R.id.llv_content));
	}
}
