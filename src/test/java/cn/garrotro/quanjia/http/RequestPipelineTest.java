/*
 * Drives the request helpers end to end against the local server and records in delivered what
 * reaches the UI listener. Each test sends one request, then waits on the main looper or sleeps
 * before checking the listener, the server log and app state. The three cases are a parsed banner
 * list, a stale token that logs the user out, and an offline request that never leaves the device.
 */
package cn.garrotro.quanjia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.MainBanner;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.MainAdRequestHelper;
import cn.garrotro.quanjia.http.request.LogoutRequestHelper;
import cn.garrotro.quanjia.ui.login.UserLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The request helpers through RequestManager, the queue and the replacement server.
 */
public class RequestPipelineTest extends ServerTestCase {

	/**
	 * Successes are stored as the parsed object and failures as the error code, so an empty list
	 * at the end means neither callback ran.
	 */
	private final List<Object> delivered = new ArrayList<Object>();

	private final DomCallbackListener listener = new DomCallbackListener() {
		@Override
		public void onDataChanged(String tag, Object obj) {
			delivered.add(obj);
		}

		@Override
		public void onError(String errorCode, String errorMessage) {
			delivered.add(errorCode);
		}
	};

	@Test
	public void bannerListArrivesParsed() throws Exception {
		MainAdRequestHelper helper = new MainAdRequestHelper(app(), "main_ad_request");
		helper.setUiDataListener(listener);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");
		helper.sendGETRequest(URLs.ACTION_MAIN_AD, params);
		waitFor(() -> !delivered.isEmpty());

		// The first delivery is the parsed list. The second banner's jump and child types check
		// the field mapping, and the first log entry shows the request path and the appid cookie
		// that was sent.
		List<?> banners = (List<?>) delivered.get(0);
		assertEquals(3, banners.size());
		MainBanner second = (MainBanner) banners.get(1);
		assertEquals(2, second.getJump_type());
		assertEquals(8, second.getChild_type());
		assertEquals("v1/banner/list", server.log.get(0).path);
		assertEquals("2", server.log.get(0).cookies.get("appid"));
	}

	@Test
	public void expiredTokenLogsOutAndOpensLogin() throws Exception {
		User user = new User();
		user.setToken("stale-token");
		user.setProfile_id(7);
		app().saveLoginInfo(user);
		LogoutRequestHelper helper = new LogoutRequestHelper(app(), "logout");
		helper.setUiDataListener(listener);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "stale-token");
		params.put("profile_id", "7");
		helper.sendPOSTRequest(URLs.ACTION_LOGOUT, params);
		// The wait is on isLogin turning false rather than on delivered, because the expired-token
		// path opens the login screen and, as the last check asserts, delivers nothing to the
		// listener.
		waitFor(() -> !app().isLogin());

		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(delivered.isEmpty());
	}

	@Test
	public void offlineRequestIsDroppedWithToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainAdRequestHelper helper = new MainAdRequestHelper(app(), "main_ad_request");
		helper.setUiDataListener(listener);
		helper.sendGETRequest(URLs.ACTION_MAIN_AD, new HashMap<String, Object>());
		// With no active network the request is dropped before it is sent. The sleep and the
		// looper idle let the toast post before the checks that nothing was delivered and no
		// banner request reached the server.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertTrue(delivered.isEmpty());
		assertTrue(server.log.stream().noneMatch(r -> r.path.equals("v1/banner/list")));
	}
}
