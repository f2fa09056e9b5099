/*
 * Drives the wearable step-source flow against the test server. The flow goes from the sports menu
 * to the device state screen, into the web login activity, through one simulated page load, and
 * back through hand-delivered activity results. browse stands in for the browser: it fetches the
 * URL last loaded into the WebView, reads data.location from the JSON reply and reports that page
 * as finished to the WebView's client. switchOff runs the confirm-dialog round trip for either
 * wearable and waits until the server has received status 0. Both bind flags start false because
 * the shared base class resets them before each test.
 */
package cn.garrotro.quanjia.ui.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;

import server.BloodPressureRoutes;

/**
 * The step source page: wearables bound through their web login page, switched on and off.
 */
public class DeviceBindTest extends SportsTestCase {

	/** Loads the page the web view was given, as its browser would, and follows it to the next page. */
	static void browse(ActWebViewBindDevice web) throws Exception {
		WebView view = (WebView) web.findViewById(R.id.webview);
		// Robolectric's WebView shadow only records the URL passed to loadUrl, so the test opens
		// that URL itself.
		URL page = new URL(shadowOf(view).getLastLoadedUrl());
		// The reply must be a JSON object whose data member holds a location string; if either is
		// missing, a call here throws and the test fails.
		String next = JsonParser.parseReader(new InputStreamReader(page.openStream(), "UTF-8"))
				.getAsJsonObject().getAsJsonObject("data").get("location").getAsString();
		shadowOf(view).getWebViewClient().onPageFinished(view, new URL(page, next).toString());
	}

	/** Switches an active wearable off through its confirm dialog and waits for the status sent. */
	private void switchOff(ActDeviceBindState state, int button, String question) throws Exception {
		state.findViewById(button).performClick();
		// The button starts the confirm dialog for a result, so the dialog's intent is taken from
		// that queue and built as a real ActBindDialog.
		ShadowActivity.IntentForResult confirm = shadowOf(state).getNextStartedActivityForResult();
		ActBindDialog dialog = Robolectric.buildActivity(ActBindDialog.class, confirm.intent).setup().get();
		// Only the start of the question is compared, so the rest of the dialog text is free to
		// vary.
		assertTrue(text(dialog, R.id.associate_dialog_font).startsWith(question));
		dialog.findViewById(R.id.continue_btn).performClick();
		// The dialog's result code is handed back with no data intent, which is how the state
		// screen sees a confirmed switch-off.
		shadowOf(state).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), null);
		// The status request is not sent synchronously with the click, so the helper waits until
		// the latest v1/device/status request carries status 0.
		waitFor(() -> asked("v1/device/status", "status", "0"));
	}

	@Test
	public void wearableIsBoundOnItsLoginPageAndSwitchedAsStepSource() throws Exception {
		User u = loginAs("gus");
		ActSportsAndSleep act = openFromHome();
		menu(act, R.id.movement_ll_startdate);
		// The start-date menu item is the one that starts the device state screen here.
		ActDeviceBindState state = Robolectric.buildActivity(ActDeviceBindState.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// The bound label depends on a server reply, so it is awaited rather than read at once.
		waitFor(() -> text(state, R.id.tv_judge_misfit).equals("未绑定"));
		state.findViewById(R.id.rl_device_state_msfit).performClick();
		// Keeping this IntentForResult lets the web view's result be delivered back to the state
		// screen later.
		ShadowActivity.IntentForResult login = shadowOf(state).getNextStartedActivityForResult();
		ActWebViewBindDevice web = Robolectric.buildActivity(ActWebViewBindDevice.class, login.intent).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The login URL carries profile id, token, device key misfit and device number 1 as query
		// parameters, in exactly this order.
		assertEquals(URLs.SPORT_DEVICE_LOGIN + "?profile_id=" + u.getProfile_id() + "&token=" + u.getToken() + "&device_sn=misfit&device_no=1", url);
		// The appid=2 cookie must be set for the login URL before the page is browsed.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("appid=2"));
		browse(web);
		assertTrue(web.isFinishing());
		assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());

		// Robolectric does not pass results between activities by itself, so the web view's result
		// code and intent are delivered by hand.
		shadowOf(state).receiveResult(login.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("已绑定", text(state, R.id.tv_judge_misfit));
		// A successful bind also switches the wearable on as step source: the server must see
		// status 1 for device_sn misfit and store it under the profile.
		waitFor(() -> asked("v1/device/status", "status", "1"));
		BloodPressureRoutes devices = server.module(BloodPressureRoutes.class);
		assertEquals("misfit", last("v1/device/status").get("device_sn"));
		assertEquals("1", devices.bound(u.getProfile_id()).get("misfit").get("status").getAsString());

		switchOff(state, R.id.btn_misfit, "关闭Mitfit后");
		assertEquals("0", devices.bound(u.getProfile_id()).get("misfit").get("status").getAsString());
	}

	@Test
	public void bindFlagsComeFromEachWearablesOwnEntryAndFitbitSwitchesOff() throws Exception {
		User u = loginAs("hal");
		// The binding is stored on the server before the sports screen opens, so the flags can
		// only be set from the server's reply.
		server.module(BloodPressureRoutes.class).bind(u.getProfile_id(), "fitbit", "1");
		ActSportsAndSleep act = openFromHome();
		waitFor(() -> StepFromFitbit.isBind);
		// Only the Fitbit flag may turn true; Misfit's stays false from the base-class reset.
		assertFalse(StepFromMisfit.isBind);
		act.findViewById(R.id.header_right_btn).performClick();
		// While a wearable is bound, the manual recording item of the menu must be hidden.
		assertEquals(View.GONE, shadowOf(act.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.movement_ll_recording).getVisibility());

		// switching Fitbit off leaves no wearable as the step source
		ActDeviceBindState state = Robolectric.buildActivity(ActDeviceBindState.class).setup().get();
		// Built without an intent, the state screen still loads the logged-in user's bindings.
		waitFor(() -> text(state, R.id.tv_judge_fitbit).equals("已绑定"));
		switchOff(state, R.id.btn_fitbit, "关闭Fitbit后");
		assertEquals("0", server.module(BloodPressureRoutes.class).bound(u.getProfile_id()).get("fitbit").get("status").getAsString());
	}

	@Test
	public void loginPageOfAnUnknownDeviceFails() throws Exception {
		User u = loginAs("ida");
		// The web view is built directly with device_sn=null and a flag extra, without passing
		// through the state screen.
		ActWebViewBindDevice web = Robolectric.buildActivity(ActWebViewBindDevice.class, new android.content.Intent()
				.putExtra("url", URLs.SPORT_DEVICE_LOGIN + "?profile_id=" + u.getProfile_id() + "&token=" + u.getToken() + "&device_sn=null&device_no=1")
				.putExtra("flag", "Misfit")).setup().get();
		browse(web);
		// With an unknown device the flow ends in the failure toast, the activity still finishes,
		// and no binding is stored for the profile.
		assertEquals("设备绑定失败", ShadowToast.getTextOfLatestToast());
		assertTrue(web.isFinishing());
		assertTrue(server.module(BloodPressureRoutes.class).bound(u.getProfile_id()).isEmpty());
	}
}
