/*
 * Follows the splash AppStartActivity through the test server's HomeRoutes. It covers the ad and
 * the event page it opens, the one-off device report, and a forced upgrade that blocks. It also
 * covers moving on without an ad, skip, the offline timer, a back press, and the guide pager
 * AppAdPicActivity. Which screen comes next is read from the started activities, with idle and
 * waitFor driving the main looper and the asynchronous requests.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.AppAdPicActivity;
import cn.garrotro.quanjia.ui.AppStartActivity;
import cn.garrotro.quanjia.ui.EventWebViewActivity;
import cn.garrotro.quanjia.ui.HomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.HomeRoutes;

/** Jobs 1 and 2: the splash (ad, upgrade, device report, skip, offline) and the guide's pages. */
public class SplashTest extends HomeCase {

	/**
	 * The event URL expected from the splash ad; both the event intent and the page it loads must
	 * carry it.
	 */
	private static final String AD = "http://h5.example/event/spring.html";

	@Test
	public void adOpensEventPageAndDeviceIsReportedOncePerVersion() throws Exception {
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		final View ad = splash.findViewById(R.id.iv_ad);
		// The ad is only enabled once loaded, so the test waits for that before clicking.
		waitFor(() -> ad.isEnabled());
		ad.performClick();
		Intent event = shadowOf(splash).getNextStartedActivity();
		assertEquals(EventWebViewActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(AD, event.getStringExtra("http"));
		// The splash also seeds the home grid settings with seven entries under IndexPageCoutom.
		assertEquals(7, app().getSharedPreferences("IndexPageCoutom", 0).getInt("size", 0));

		EventWebViewActivity page = Robolectric.buildActivity(EventWebViewActivity.class, event).setup().get();
		assertEquals(AD, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(AD).contains("appid=2"));
		// Back on the event page goes on to HomePage.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomePage.class.getName(), started(page));

		final HomeRoutes home = server.module(HomeRoutes.class);
		// The report is complete once version 3.0 is saved as sver under uploadReport.
		waitFor(() -> "3.0".equals(app().getSharedPreferences("uploadReport", 0).getString("sver", null)));
		Map<String, String> report = home.reports.values().iterator().next();
		assertEquals("miaomore-guanfang-1", report.get("pn"));
		assertEquals("2", report.get("appid"));

		// A second splash triggers init again but not the report, because the saved version
		// matches; the short sleep gives any late report a chance to arrive before counting.
		Robolectric.buildActivity(AppStartActivity.class).setup();
		waitFor(() -> requests("v1/application/init") == 2);
		Thread.sleep(300);
		assertEquals(1, requests("v1/application/report"));
	}

	@Test
	public void forcedUpdateKeepsTheUserOnTheSplashUnlessItIsTheInstalledVersion() throws Exception {
		HomeRoutes home = server.module(HomeRoutes.class);
		// With grade 3 and version_code 6000 the upgrade blocks: the dialog cannot be cancelled,
		// skip is hidden, the ad is disabled, and ten seconds later nothing has been started.
		home.upgrade.addProperty("grade", 3);
		home.upgrade.addProperty("version_code", 6000);
		home.upgrade.addProperty("version", "3.1");
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新 3.1", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());
		assertFalse(splash.findViewById(R.id.iv_ad).isEnabled());
		idle(10000);
		assertNull(started(splash));

		// With version_code 5914 the same upgrade entry no longer blocks, and after 3.5 s the
		// splash moves on to the guide by itself.
		home.upgrade.addProperty("version_code", 5914);
		AppStartActivity updated = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		waitFor(() -> updated.findViewById(R.id.iv_ad).isEnabled());
		assertEquals(View.VISIBLE, updated.findViewById(R.id.btn_skip).getVisibility());
		idle(3500);
		assertEquals(AppAdPicActivity.class.getName(), started(updated));
	}

	@Test
	public void withoutAnAdTheSplashMovesOnByItself() throws Exception {
		// With no start images the ad never becomes enabled and the splash goes to the guide
		// without any tap.
		server.module(HomeRoutes.class).startImgs = null;
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(AppAdPicActivity.class.getName(), started(splash));
		assertFalse(splash.findViewById(R.id.iv_ad).isEnabled());
	}

	@Test
	public void skipGoesOnAtOnceAndOfflineStartAfterTwoSeconds() throws Exception {
		// Clearing the first-run flag makes skip go to HomePage instead of the guide.
		app().getSharedPreferences("share", 0).edit().putBoolean("3.0_isFirstRun", false).commit();
		AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		splash.findViewById(R.id.btn_skip).performClick();
		assertEquals(HomePage.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
		waitFor(() -> requests("v1/application/init") == 1);

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network no init request is made, and HomePage opens between 1.9 s and 2.1
		// s after start.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStartActivity offline = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		idle(1900);
		assertNull(started(offline));
		idle(200);
		assertEquals(HomePage.class.getName(), started(offline));
		assertEquals(1, requests("v1/application/init"));

		// back during the wait leaves the app; the timer opens nothing afterwards
		ActivityController<AppStartActivity> left = Robolectric.buildActivity(AppStartActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Destroying after back must cancel the pending timer; otherwise HomePage would start
		// after about 2 s.
		idle(2100);
		assertNull(started(left.get()));
	}

	@Test
	public void guideShowsStartButtonOnItsLastPage() {
		AppAdPicActivity guide = Robolectric.buildActivity(AppAdPicActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View start = guide.findViewById(R.id.startBtn);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(1, false);
		idle(100);
		// Dragging from page 1 toward page 2 by half the width shows the start button at half
		// alpha, and the full width brings it to 1, so the alpha follows the drag offset onto the
		// last page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(0.5f, start.getAlpha(), 0.01f);
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertEquals(1f, start.getAlpha(), 0.01f);
		assertEquals(View.GONE, guide.findViewById(R.id.imabtn_scroll).getVisibility());
	}
}
