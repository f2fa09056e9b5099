package cn.garrotro.quanjia.ui.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.PayCompleteActivity;
import cn.garrotro.quanjia.ui.doctorconsultation.ChunyuDoctorActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.MyCenterRoutes;

/**
 * The H5 container with its JS bridge, and the payment result screen with its retry.
 */
public class WebviewPayTest extends ServerTestCase {

	/**
	 * Pay result for the success path: resultStatus 9000 opens the success page, while the unset
	 * answer opens the fail page and 8000 opens nothing.
	 */
	private static final String PAID = "resultStatus={9000};memo={};result={paid}";

	/**
	 * The WebView sits inside the pull-to-refresh layout refresh_parent, so it is reached through
	 * getRefreshableView.
	 */
	private static WebView webOf(Activity a) {
		return ((PullToRefreshWebView) a.findViewById(R.id.refresh_parent)).getRefreshableView();
	}

	/** What the page's script sends: miaomore://method#urlencoded-json. */
	private static void bridge(WebView web, String method, String json) throws Exception {
		// The JSON after '#' is URL-encoded as UTF-8 so quotes and Chinese text survive the URL;
		// for example {"title":"x"} becomes %7B%22title%22%3A%22x%22%7D.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "miaomore://" + method + "#" + URLEncoder.encode(json, "UTF-8"));
	}

	/** Waits for the activity to start another one and returns its intent. */
	private static Intent started(final Activity a) throws Exception {
		// A one-slot array is used because the lambda can capture only effectively final locals.
		// getNextStartedActivity removes the intent from the queue, so the value polled inside
		// waitFor must be kept rather than asked for again.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The order list is opened from My Center; the test checks that login cookies reach the order
	 * URL, then follows an unpaid and a paid answer to their result pages.
	 */
	@Test
	public void orderPageWithCookiesPaysThroughTheStandIn() throws Exception {
		User user = loginAs("eve");
		MyCenterActivity my = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		my.findViewById(R.id.my_order).performClick();
		Activity orders = Robolectric.buildActivity(WebviewActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		WebView web = webOf(orders);
		assertEquals(URLs.MONEYORDER_URL, shadowOf(web).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(URLs.MONEYORDER_URL);
		// Both the token and the profile_id of the logged-in user must be set as cookies for the
		// order URL; the cookie string doubles as the failure message.
		assertTrue(cookie, cookie.contains("token=" + user.getToken()) && cookie.contains("profile_id=" + user.getProfile_id()));

		// the stand-in answers unpaid: the fail page of the order opens
		bridge(web, "pay", "{\"order_sn\":\"A100\",\"pay_params\":\"partner=\\\"2088\\\"\",\"pay_money\":\"0.01\"}");
		// The pay call starts the next screen asynchronously, hence the polling. page_type 7 is
		// the fail page, as the FAIL_URL loaded below shows.
		Intent fail = started(orders);
		assertEquals(7, fail.getIntExtra("page_type", 0));
		// pay_params reaches PayTask as decoded text: the JSON escape \" arrives as a plain quote
		// in partner="2088".
		assertEquals("partner=\"2088\"", PayTask.orders.get(PayTask.orders.size() - 1));
		Activity failPage = Robolectric.buildActivity(WebviewActivity.class, fail).setup().get();
		assertEquals(URLs.FAIL_URL + "?order_sn=A100", shadowOf(webOf(failPage)).getLastLoadedUrl());

		// only a test's own paid answer opens the success page
		PayTask.setNextResultForTest(PAID);
		// Paying again through the fail page's own bridge consumes the PAID answer set just above.
		bridge(webOf(failPage), "pay", "{\"order_sn\":\"A100\",\"pay_params\":\"x\",\"pay_money\":\"0.01\"}");
		Activity success = Robolectric.buildActivity(WebviewActivity.class, started(failPage)).setup().get();
		// The success URL carries order_sn and also pay_money from the JSON, renamed total_fee,
		// here 0.01.
		assertEquals(URLs.SUCCESS_URL + "?order_sn=A100&total_fee=0.01", shadowOf(webOf(success)).getLastLoadedUrl());
	}

	@Test
	public void bridgeJumpShowBackLoginAndPendingPayment() throws Exception {
		loginAs("fay");
		// page_type 4 selects the voucher URL.
		Intent vouchers = new Intent().putExtra("page_type", 4);
		Activity page = Robolectric.buildActivity(WebviewActivity.class, vouchers).setup().get();
		WebView web = webOf(page);
		assertEquals(URLs.VOUCHER_URL, shadowOf(web).getLastLoadedUrl());

		// show sets the header title from the JSON's title field.
		bridge(web, "show", "{\"title\":\"代金券详情\"}");
		assertEquals("代金券详情", ((TextView) page.findViewById(R.id.header_text)).getText().toString());
		// jump opens HomePage with from set to isFromMycenter.
		bridge(web, "jump", "{}");
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		assertEquals("isFromMycenter", home.getStringExtra("from"));
		bridge(web, "login", "{}");
		assertEquals(UserLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// a plain link loads in the view; back (bridge or key) goes back in it instead of leaving
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URLs.H5_HOST + "personalcenter/voucher2.html");
		// A URL without the miaomore scheme is loaded in the same WebView instead of starting an
		// activity.
		assertEquals(URLs.H5_HOST + "personalcenter/voucher2.html", shadowOf(web).getLastLoadedUrl());
		// The shadow is told the view has history, so both back paths have a page to return to.
		shadowOf(web).setCanGoBack(true);
		bridge(web, "back", "{}");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// The hardware back key takes the same path as the bridge's back: it makes a second goBack
		// call and the activity stays open.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertTrue(!page.isFinishing());

		// "8000" (being confirmed) opens nothing
		PayTask.setNextResultForTest("resultStatus={8000};memo={};result={}");
		bridge(web, "pay", "{\"order_sn\":\"A101\",\"pay_params\":\"x\",\"pay_money\":\"5\"}");
		waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
		// This check runs after the toast has appeared, so any result page started by the same
		// answer would already be queued.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * A failed result is retried through the server's prepay. The order string handed to PayTask
	 * is built from the order the server holds.
	 */
	@Test
	public void failedPaymentRetriesThroughPrepayAndKeepsTheOrder() throws Exception {
		User user = loginAs("gus");
		// The order is registered under this user's profile; the last test shows that another
		// profile is refused.
		server.module(MyCenterRoutes.class).addOrder(user.getProfile_id(), "B200", "10.00", "家庭医生 月卡");
		// pay_state 2 is the failed state, as the 支付失败 label checked next shows; total_fee is
		// passed, but the price stays hidden.
		Intent failed = new Intent().putExtra("pay_state", 2).putExtra("order_sn", "B200").putExtra("total_fee", "10.00");
		PayCompleteActivity screen = Robolectric.buildActivity(PayCompleteActivity.class, failed).setup().get();
		assertEquals("支付失败", ((TextView) screen.findViewById(R.id.paycomplete_tv_state)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.paycomplete_tv_price).getVisibility());

		// On a failed screen the left button retries the payment.
		screen.findViewById(R.id.paycomplete_btn_left).performClick();
		Intent again = started(screen);
		String order = PayTask.orders.get(PayTask.orders.size() - 1);
		// The order string starts with partner, seller_id, out_trade_no and subject, in that
		// order, and the subject comes from the server's order.
		assertTrue(order, order.startsWith("partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"B200\"&subject=\"家庭医生 月卡\""));
		// Further on it carries total_fee and a sign value, and it ends with sign_type MD5.
		assertTrue(order, order.contains("&total_fee=\"10.00\"&") && order.contains("&sign=\"") && order.endsWith("&sign_type=\"MD5\""));
		// With no result set, the retry is unpaid again, so another failure screen opens and keeps
		// order B200.
		assertEquals(2, again.getIntExtra("pay_state", 0));
		assertEquals("B200", again.getStringExtra("order_sn"));

		// the second retry still names the order; a paid answer opens the success view
		PayTask.setNextResultForTest(PAID);
		PayCompleteActivity retry = Robolectric.buildActivity(PayCompleteActivity.class, again).setup().get();
		retry.findViewById(R.id.paycomplete_btn_left).performClick();
		Intent paid = started(retry);
		// Two PayTask calls for B200 show that the second retry sent the same order again.
		assertEquals(2, PayTask.orders.stream().filter(o -> o.contains("out_trade_no=\"B200\"")).count());
		PayCompleteActivity done = Robolectric.buildActivity(PayCompleteActivity.class, paid).setup().get();
		// The paid screen shows the total with a ￥ prefix.
		assertEquals("￥10.00", ((TextView) done.findViewById(R.id.paycomplete_tv_price)).getText().toString());
		// On the paid screen the left button opens order details (page_type 5) for the same order,
		// and the right button goes home.
		done.findViewById(R.id.paycomplete_btn_left).performClick();
		Intent details = shadowOf(done).getNextStartedActivity();
		assertEquals(5, details.getIntExtra("page_type", 0));
		assertEquals("B200", details.getStringExtra("order_sn"));
		done.findViewById(R.id.paycomplete_btn_right).performClick();
		assertEquals(HomePage.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void prepayRefusesOthersOrdersAndConsultationGoesBackToDoctors() throws Exception {
		User owner = loginAs("hal");
		// Order C300 belongs to hal while ida is logged in.
		server.module(MyCenterRoutes.class).addOrder(owner.getProfile_id(), "C300", "5.00", "咨询");
		loginAs("ida");
		Intent failed = new Intent().putExtra("pay_state", 2).putExtra("order_sn", "C300").putExtra("page_type", 3);
		PayCompleteActivity screen = Robolectric.buildActivity(PayCompleteActivity.class, failed).setup().get();
		int paidBefore = PayTask.orders.size();
		screen.findViewById(R.id.paycomplete_btn_left).performClick();
		// The retry gets 订单不存在 and never reaches PayTask, so the list size stays unchanged.
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(paidBefore, PayTask.orders.size());
		// With page_type 3 the right button leads to ChunyuDoctorActivity.
		screen.findViewById(R.id.paycomplete_btn_right).performClick();
		assertEquals(ChunyuDoctorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
