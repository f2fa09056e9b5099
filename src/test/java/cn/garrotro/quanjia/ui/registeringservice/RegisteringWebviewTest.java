package cn.garrotro.quanjia.ui.registeringservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

/**
 * Registering from the home grid: the booking page gets the app's cookies and its bridge calls.
 */
public class RegisteringWebviewTest extends RegisteringTestCase {

	/**
	 * The first URL the page must load, and the URL the cookies are read for.
	 */
	private static final String PAGE = "https://wy.guahao.com/fastorder/hospital";

	@Test
	public void homeGridOpensTheBookingPageWithCookiesAndBridge() throws Exception {
		User user = loginAs("webber");
		// The home grid builds its tiles from these preferences. Size 1 with code_0 and img_0
		// yields a single registering tile, so the grid's first item layout is the one clicked.
		app().getSharedPreferences("IndexPageCoutom", 0).edit().putInt("size", 1)
				.putString("code_0", "挂号服务").putString("img_0", "4").commit();
		AppMain home = Robolectric.buildActivity(AppMain.class).setup().get();
		home.findViewById(R.id.mygridview).findViewById(R.id.MyGridViewItemLayout).performClick();
		RegisteringWebviewActivity page = next(home, RegisteringWebviewActivity.class);

		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.refresh_parent)).getRefreshableView();
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(PAGE);
		// The whole cookie string is the assertion message, so a failure shows what was actually
		// set.
		assertTrue(cookies, cookies.contains("token=" + user.getToken()) && cookies.contains("profile_id=" + user.getProfile_id()));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A show call carries URL-encoded JSON after the '#'; its title field becomes the header
		// text.
		client.shouldOverrideUrlLoading(web, "miaomore://show#" + URLEncoder.encode("{\"title\":\"选择科室\"}", "utf8"));
		assertEquals("选择科室", text(page, R.id.header_text));
		// An ordinary https link is loaded in the same WebView rather than handed to another app.
		client.shouldOverrideUrlLoading(web, PAGE + "/dept");
		assertEquals(PAGE + "/dept", shadowOf(web).getLastLoadedUrl());
		// With a back history present, the back call must invoke goBack exactly once.
		shadowOf(web).setCanGoBack(true);
		client.shouldOverrideUrlLoading(web, "miaomore://back#%7B%7D");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// The login call leaves the page for the login screen.
		client.shouldOverrideUrlLoading(web, "miaomore://login#%7B%7D");
		assertEquals(UserLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
