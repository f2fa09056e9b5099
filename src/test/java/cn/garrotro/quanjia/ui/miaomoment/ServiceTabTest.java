/*
 * Tests the discover tab's service web page and its detail page through their JavaScript bridge
 * objects. openTab builds the home screen, switches to the discover tab and builds the tab's
 * activity from the tab spec's content intent, keeping the bridge registered as
 * "JavaScriptInterface". Bridge calls run on their own thread, then the main looper is idled, so
 * anything they post is done before the assertions. The detail test drives the header button, pull
 * refresh and pay results, which are fed both through the bridge and straight into the activity's
 * handler.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Job 1: the discover tab's service page, its JS bridge and share, and the service detail page. */
public class ServiceTabTest extends CommunityCase {

	/**
	 * Set by openTab and valid only after it has run; it belongs to the most recently opened
	 * service page.
	 */
	private MiaoService.AndroidForJs bridge;

	private MiaoService openTab() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.mainhost_rb_discover).performClick();
		TabHost tabs = home.getTabHost();
		// The current tab spec's content intent is what the tab host starts, so building from it
		// reproduces the tab's real extras.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec());
		MiaoService service = Robolectric.buildActivity(MiaoService.class, spec.getContentAsIntent()).setup().get();
		bridge = (MiaoService.AndroidForJs) shadowOf(web(service)).getJavascriptInterface("JavaScriptInterface");
		return service;
	}

	/** Calls the bridge from a thread of its own, as the web view's script bridge does. */
	private static void fromScript(Runnable call) throws InterruptedException {
		// Join followed by idle makes sure both the bridge call and every main-thread post it made
		// have finished.
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the share sheet so the caller can check whether the button click dismissed it.
	 */
	private static AlertDialog share(MiaoService.AndroidForJs js, int button) throws InterruptedException {
		fromScript(() -> js.share("妙服务", "http://h5.example/s", "", "好服务", null));
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		sheet.getWindow().findViewById(button).performClick();
		return sheet;
	}

	@Test
	public void servicePageBridgeSavesImagesAndShares() throws Exception {
		User user = loginAs("amy");
		MiaoService service = openTab();
		String page = URLs.H5_HOST + "miaofuwu/serviceBuy.html";
		assertEquals(page, loaded(service));
		assertTrue(cookie(page).contains("token=" + user.getToken()));
		bridge.showToast("已加入购物车");
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		// The test asserts that this jump call starts the login screen.
		bridge.jump(14, 1, "{}");
		assertEquals(UserLogin.class.getName(), started(service));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// a file that cannot be opened is reported
		new File(Environment.getExternalStorageDirectory(), "busy.png").mkdirs();
		bridge.saveImg("busy", server.storeUpload(png.toByteArray()));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("在保存图片时出错"));
		// The second save under a free name must write a non-empty file.
		bridge.saveImg("qrcode", server.storeUpload(png.toByteArray()));
		final File saved = new File(Environment.getExternalStorageDirectory(), "qrcode.png");
		waitFor(() -> saved.length() > 0);

		// Cleared so that the single request expected later is counted from zero.
		WXAPIFactory.sentRequests.clear();
		// WeChat is not installed yet, so the sheet closes and the unavailable toast follows.
		assertTrue(!share(bridge, R.id.ms_share_weixinfriend).isShowing());
		waitFor(() -> "未安装微信或者微信不可用".equals(ShadowToast.getTextOfLatestToast()));
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering the package lets the next share go through to the WeChat API.
		shadowOf(service.getPackageManager()).installPackage(weChat);
		share(bridge, R.id.ms_share_weixinfriendquan);
		waitFor(() -> WXAPIFactory.sentRequests.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		// The timeline button maps to the timeline scene, and the bridge arguments fill the url,
		// title and description.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://h5.example/s", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("妙服务", req.message.title);
		assertEquals("好服务", req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		app().Logout();
		// After logout, share only asks the user to log in.
		fromScript(() -> bridge.share("妙服务", "http://h5.example/s", "", "好服务", null));
		assertEquals("请登录注册以后再浏览", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceDetailShowsClassesRefreshesAndTakesPayAnswers() throws Exception {
		MiaoService service = openTab();
		// The JSON carries the url that the detail activity opens; its type extra comes out as
		// "classify".
		page(service, "jump", "{\"moduleId\":14,\"pageId\":7,\"params\":{\"url\":\"http://h5.example/fuwu/list.html\"}}");
		MiaoServiceDetailActivity detail = follow(service, MiaoServiceDetailActivity.class);
		assertEquals("classify", detail.getIntent().getStringExtra("type"));
		assertEquals("http://h5.example/fuwu/list.html", loaded(detail));
		detail.findViewById(R.id.header_right_text).performClick();
		assertEquals("javascript:showClassification()", loaded(detail));
		((PullToRefreshWebView) detail.findViewById(R.id.refresh_parent)).doPullRefreshing(false, 0);
		// Pull refresh asks the page to refresh through JavaScript instead of reloading the url.
		waitFor(() -> "javascript:refreshArticle()".equals(loaded(detail)));

		// the page's pay call pays through the stand-in, which answers unpaid: the failure page
		// opens for that order
		MiaoServiceDetailActivity.JsToJava js = (MiaoServiceDetailActivity.JsToJava) shadowOf(web(detail)).getJavascriptInterface("JavaScriptInterface");
		// Bridge pay passes the order string unchanged to PayTask, and the failure page receives
		// the order number.
		js.pay("SN2001", "out_trade_no=\"SN2001\"", "19.90");
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("out_trade_no=\"SN2001\"", PayTask.orders.get(PayTask.orders.size() - 1));
		Intent failed = shadowOf(detail).getNextStartedActivity();
		assertEquals(7, failed.getIntExtra("page_type", 0));
		assertEquals("SN2001", failed.getStringExtra("order_sn"));
		// Resetting makes the first loop case wait for a new failure toast instead of matching the
		// one already shown.
		ShadowToast.reset();

		// the stand-in answers unpaid unless the test sets the answer
		String[][] cases = {{null, "支付失败", "7"}, {"resultStatus={9000};memo={};result={}", "支付成功", "6"},
				{"resultStatus={8000};memo={};result={}", "支付结果确认中", null}};
		for (String[] c : cases) {
			if (c[0] != null) {
				PayTask.setNextResultForTest(c[0]);
			}
			// Posts message 1 with the pay result straight to the handler, skipping the bridge.
			detail.mHandler.obtainMessage(1, new PayTask(detail).pay("out_trade_no=\"1\"")).sendToTarget();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			Intent next = shadowOf(detail).getNextStartedActivity();
			// Maps the next intent to its page_type when it opens the web page, to "?" for any
			// other screen, and to null when none started.
			assertEquals(c[2], next == null ? null : WebviewActivity.class.getName().equals(next.getComponent().getClassName()) ? "" + next.getIntExtra("page_type", 0) : "?");
		}
	}
}
