package cn.garrotro.quanjia.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.message.MessageActivity;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.util.MyCenterSharedPreferencesUtils;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.MyCenterRoutes;

/**
 * The "my" tab: the health summary from v1/user/healthdata, the questionnaire before a module, the
 * daily sign-in and the entries of my center.
 */
public class MyCenterTest extends ServerTestCase {

	static JsonObject record(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** HomePage's "my" tab, launched as its tab content. */
	private static Intent myTab() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		((RadioButton) home.findViewById(R.id.mainhost_rb_my)).setChecked(true);
		ShadowTabHost tabHost = Shadow.extract(home.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** Opens my center and waits for the health data to replace the grid's cells. */
	private static ActivityController<MyCenterActivity> open(Intent intent) throws Exception {
		ActivityController<MyCenterActivity> c = Robolectric.buildActivity(MyCenterActivity.class, intent).create();
		GridView grid = (GridView) c.get().findViewById(R.id.mycenter_gridview);
		ListAdapter before = grid.getAdapter();
		c.start().postCreate(null).resume().visible();
		waitFor(() -> grid.getAdapter() != before);
		return c;
	}

	/** The last request of that path the server got, or null. */
	private ApiServer.Req last(String path) {
		synchronized (server) {
			ApiServer.Req found = null;
			for (ApiServer.Req r : server.log) {
				found = r.path.equals(path) ? r : found;
			}
			return found;
		}
	}

	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void myTabShowsHealthSummaryAndQuestionnaireLeadsToTheModule() throws Exception {
		User user = loginAs("amy");
		server.records(user.getProfile_id(), "sport").add(record("step", "3200", "date_time", "2024-05-01"));
		server.records(user.getProfile_id(), "bp").add(record("high_press", "128", "low_press", "82", "measure_time", "1714608000000"));
		post("v1/bg/upload", "token", user.getToken(), "profile_id", "" + user.getProfile_id(), "device_no", "-1",
				"glucose_value", "6.2", "part_of_day", "2", "measure_time", "1714608000000");
		ActivityController<MyCenterActivity> c = open(myTab());
		MyCenterActivity my = c.get();
		GridView grid = (GridView) my.findViewById(R.id.mycenter_gridview);
		ListAdapter cells = grid.getAdapter();
		View sport = cells.getView(0, null, grid);
		assertEquals("3200步", text(sport, R.id.mycenter_item_data));
		assertEquals("2024-05-01", text(sport, R.id.mycenter_item_date));
		assertEquals("128/82 mmHg", text(cells.getView(1, null, grid), R.id.mycenter_item_data));
		assertEquals("早餐后6.2 mmol/L", text(cells.getView(2, null, grid), R.id.mycenter_item_data));
		assertEquals("关注睡眠", text(cells.getView(3, cells.getView(0, null, grid), grid), R.id.item_concern));

		// report 1: the questionnaire comes first; the first answer shows its go row, which saves
		// the answer and opens sports. (Choosing an answer starts ripple rings that repeat
		// forever, which a paused looper cannot idle past: the go row is measured by hand and the
		// closed dialog's rings are stopped.)
		grid.performItemClick(sport, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View go = dialog.findViewById(R.id.mycenter_tv1);
		assertEquals(View.GONE, go.getVisibility());
		View answer = dialog.findViewById(R.id.mycenter_linearlayout1);
		assertTrue(answer.getHeight() > 0);
		answer.performClick();
		assertEquals(View.VISIBLE, go.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.mycenter_tv2).getVisibility());
		go.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertTrue(go.getMeasuredHeight() > 0);
		go.performClick();
		for (int wave : new int[] {R.id.wave1, R.id.wave2, R.id.wave3, R.id.wave4, R.id.wave5, R.id.wave6}) {
			dialog.findViewById(wave).clearAnimation();
		}
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(ActSportsAndSleep.class.getName(), next.getComponent().getClassName());
		assertEquals("2024-05-01", next.getStringExtra("movementmain"));
		assertEquals(1, MyCenterSharedPreferencesUtils.getParam(my, "sport_value", 3));
		waitFor(() -> last("v1/report/save") != null);
		assertEquals("1", last("v1/report/save").get("sub_id"));

		// back on the tab the answer is known: sports open without asking again
		ListAdapter before = cells;
		c.pause().resume();
		waitFor(() -> grid.getAdapter() != before);
		cells = grid.getAdapter();
		grid.performItemClick(cells.getView(0, null, grid), 0, 0);
		assertEquals(ActSportsAndSleep.class.getName(), startedClass(my));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void cellsWaitForDataAndSendGuestsToLogin() throws Exception {
		// logged out: gray cells, a tap leads to the login screen, nothing is asked of the server
		MyCenterActivity guest = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		GridView grid = (GridView) guest.findViewById(R.id.mycenter_gridview);
		assertEquals("关注运动", text(grid.getAdapter().getView(0, null, grid), R.id.item_concern));
		grid.performItemClick(null, 1, 1);
		assertEquals(UserLogin.class.getName(), startedClass(guest));
		assertTrue(server.log.isEmpty());

		// logged in, data not yet arrived (the server is held busy): the tap waits instead of
		// opening the login screen
		loginAs("bob");
		ActivityController<MyCenterActivity> c;
		synchronized (server) {
			c = Robolectric.buildActivity(MyCenterActivity.class).setup();
			grid = (GridView) c.get().findViewById(R.id.mycenter_gridview);
			grid.performItemClick(null, 1, 1);
			assertNull(startedClass(c.get()));
		}
		// the third answer is saved as 3 and only closes the dialog
		GridView cells = grid;
		ListAdapter before = grid.getAdapter();
		waitFor(() -> cells.getAdapter() != before);
		grid.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.mycenter_linearlayout3).performClick();
		assertNull(startedClass(c.get()));
		assertEquals(3, MyCenterSharedPreferencesUtils.getParam(c.get(), "bloodpressure_value", 3));
		waitFor(() -> last("v1/report/save") != null);
		assertEquals("3", last("v1/report/save").get("value"));
	}

	@Test
	public void dailySignInAndServicesPage() throws Exception {
		User user = loginAs("cat");
		JsonObject service = record("name", "家庭医生", "image", "http://img.example/s.png", "url", "http://h5.example/s.html");
		server.module(MyCenterRoutes.class).addService(user.getProfile_id(), service);
		ActivityController<MyCenterActivity> c = open(null);
		MyCenterActivity my = c.get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.mycenter_ll_dots).getVisibility());
		assertEquals("家庭医生", text(my.getWindow().getDecorView(), R.id.tv_service_name));

		TextView sign = (TextView) my.findViewById(R.id.tv_mycenter_sign);
		sign.performClick();
		waitFor(() -> "已签到".contentEquals(sign.getText()));
		assertTrue(!sign.isEnabled());
		// a second sign-in the same day is refused by the server, and its message is shown
		sign.setEnabled(true);
		sign.performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		// the system recreates the screen, and the services page with it
		c.recreate();
		GridView services = (GridView) c.get().findViewById(R.id.gv_mycenter_services);
		assertEquals("家庭医生", ((JSONObject) services.getAdapter().getItem(0)).optString("name"));
	}

	@Test
	public void entriesOpenTheirScreensOrLogin() throws Exception {
		int[] ids = {R.id.mycenter_message, R.id.my_order, R.id.my_registration, R.id.my_consultation, R.id.my_chit};
		MyCenterActivity guest = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		for (int i = 1; i < ids.length; i++) {
			guest.findViewById(ids[i]).performClick();
			assertEquals(UserLogin.class.getName(), startedClass(guest));
		}
		guest.findViewById(R.id.mycenter_message).performClick();
		assertNull(startedClass(guest));

		loginAs("dan");
		MyCenterActivity my = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		String[] expected = {MessageActivity.class.getName(), WebviewActivity.class.getName(),
				MyRegisteringActivity.class.getName(), MyDoctorPageActivity.class.getName(), WebviewActivity.class.getName()};
		int[] pageTypes = {0, 1, 0, 0, 4};
		for (int i = 0; i < ids.length; i++) {
			my.findViewById(ids[i]).performClick();
			Intent next = shadowOf(my).getNextStartedActivity();
			assertEquals(expected[i], next.getComponent().getClassName());
			assertEquals(pageTypes[i], next.getIntExtra("page_type", 0));
		}
	}
}
