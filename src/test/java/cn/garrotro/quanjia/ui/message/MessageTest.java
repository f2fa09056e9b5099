package cn.garrotro.quanjia.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.message.Message3;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.MyCenterRoutes;

/**
 * The message center: my messages (invitations to accept or reject), system notices, paging and
 * the message details.
 */
public class MessageTest extends ServerTestCase {

	private JsonObject send(int profileId, int type, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("msg_type", type);
		m.addProperty("title", "邀请");
		m.addProperty("content", content);
		return server.module(MyCenterRoutes.class).addMessage(profileId, m);
	}

	/** The fragment of a tab, under the name the pager's adapter gives it. */
	private static Fragment page(MessageActivity a, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_message + ":" + position);
	}

	private static ListView list(MessageActivity a, int page) {
		return ((PullToRefreshListView) page(a, page).getView().findViewById(R.id.mPullListView)).getRefreshableView();
	}

	private MessageActivity openFromMyCenter() {
		MyCenterActivity my = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		my.findViewById(R.id.mycenter_message).performClick();
		return Robolectric.buildActivity(MessageActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
	}

	@Test
	public void invitationsAreAnsweredAndRowsOpenTheirDetails() throws Exception {
		User user = loginAs("amy");
		JsonObject reject = send(user.getProfile_id(), 100, "小明邀请您成为家人");
		JsonObject accept = send(user.getProfile_id(), 103, "小红邀请您关注她");
		JsonObject plain = send(user.getProfile_id(), 1, "您的报告已生成");
		MessageActivity messages = openFromMyCenter();
		ListView mine = list(messages, 0);
		waitFor(() -> mine.getAdapter().getCount() == 3);

		// newest first: the plain message, then the two invitations; the plain row shows no
		// status and no buttons, even drawn in a recycled invitation row
		View plainRow = mine.getAdapter().getView(0, mine.getAdapter().getView(2, null, mine), mine);
		assertEquals(View.GONE, plainRow.findViewById(R.id.message_btn_accept).getVisibility());
		assertEquals(View.GONE, plainRow.findViewById(R.id.message_btn_reject).getVisibility());
		View row = mine.getAdapter().getView(1, null, mine);
		row.findViewById(R.id.message_btn_accept).performClick();
		mine.getAdapter().getView(2, null, mine).findViewById(R.id.message_btn_reject).performClick();
		waitFor(() -> accept.getAsJsonObject("extra").get("agree").getAsInt() == 1
				&& reject.getAsJsonObject("extra").get("agree").getAsInt() == 2);
		assertEquals("[已同意]", ((TextView) mine.getAdapter().getView(1, null, mine).findViewById(R.id.message_tv_status)).getText().toString());

		// a plain row is marked read and opens its details
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		waitFor(() -> plain.get("read").getAsInt() == 1);
		Intent details = shadowOf(messages).getNextStartedActivity();
		assertEquals(SysmsgDetailsActivity.class.getName(), details.getComponent().getClassName());
		SysmsgDetailsActivity shown = Robolectric.buildActivity(SysmsgDetailsActivity.class, details).setup().get();
		assertEquals("您的报告已生成", ((TextView) shown.findViewById(R.id.editText1)).getText().toString());
		waitFor(() -> last("v1/message/info") != null);
		assertEquals(plain.get("id").getAsString(), last("v1/message/info").get("id"));
	}

	@Test
	public void systemNoticesAreMarkedReadAndBackLeadsHome() throws Exception {
		loginAs("bob");
		MessageActivity messages = openFromMyCenter();
		ListView notices = list(messages, 1);
		waitFor(() -> notices.getAdapter().getCount() == 2);
		Message3.DataEntity newest = (Message3.DataEntity) notices.getAdapter().getItem(0);
		assertEquals("服务升级通知", newest.getTitle());
		notices.performItemClick(notices.getAdapter().getView(0, null, notices), 0, 0);
		assertEquals("system", shadowOf(messages).getNextStartedActivity().getStringExtra("msg_type"));
		waitFor(() -> last("v1/message/operate") != null);

		// a pull down reloads the list: the server kept the notice as read (the reload that follows
		// the first load may still land first, with the notice as it was before the click)
		PullToRefreshListView pull = (PullToRefreshListView) notices.getParent();
		pull.doPullRefreshing(false, 0);
		waitFor(() -> notices.getAdapter().getItem(0) != newest
				&& ((Message3.DataEntity) notices.getAdapter().getItem(0)).getRead() == 1);
		assertEquals(1, ((Message3.DataEntity) notices.getAdapter().getItem(0)).getRead());

		// keys other than back are left to the activity; back leads home
		MessageOfSystem system = (MessageOfSystem) page(messages, 1);
		assertFalse(system.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		messages.findViewById(R.id.tv_message_system).performClick();
		assertTrue(messages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(HomePage.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		assertTrue(messages.isFinishing());
	}

	@Test
	public void aNewNoticeReloadsTheFirstPageAndAFailedLoadSaysSo() throws Exception {
		loginAs("eve");
		MessageActivity messages = openFromMyCenter();
		ListView notices = list(messages, 1);
		// the first load and the reload that follows it
		waitFor(() -> {
			synchronized (server) {
				return server.log.stream().filter(r -> r.path.equals("v1/message/system/list")).count() == 2;
			}
		});
		// as after a pull-up to the second page, a notice is pushed
		((MessageOfSystem) page(messages, 1)).mnCurpage = 2;
		synchronized (server) {
			server.log.clear();
		}
		app().sendBroadcast(new Intent("ACTION_SYSMSG"));
		waitFor(() -> last("v1/message/system/list") != null);
		assertEquals("1", last("v1/message/system/list").get("page_no"));

		cutNetwork();
		int toasts = ShadowToast.shownToastCount();
		((PullToRefreshListView) notices.getParent()).doPullRefreshing(false, 0);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(2, notices.getAdapter().getCount());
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

	@Test
	public void pagesOfTwentyLoadMoreOnPullUpAndEmptyListShowsTip() throws Exception {
		User user = loginAs("cat");
		for (int i = 0; i < 25; i++) {
			send(user.getProfile_id(), 1, "消息" + i);
		}
		MessageActivity messages = openFromMyCenter();
		ListView mine = list(messages, 0);
		waitFor(() -> mine.getAdapter().getCount() == 20);
		assertEquals(View.GONE, page(messages, 0).getView().findViewById(R.id.tv_tip).getVisibility());
		// a pull-up while offline asks for nothing and skips no page
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		dragUp(mine);
		shadowOf(cm).setActiveNetworkInfo(online);
		dragUp(mine);
		waitFor(() -> mine.getAdapter().getCount() == 25);
		assertEquals("2", last("v1/message/my/list").get("page_no"));
		// a pushed message reloads the first page
		app().sendBroadcast(new Intent("ACTION_SYSMSG"));
		waitFor(() -> mine.getAdapter().getCount() == 20);
		assertEquals("1", last("v1/message/my/list").get("page_no"));

		// the system list of a fresh account is not empty; my list is, and says so
		loginAs("dan");
		MessageActivity empty = openFromMyCenter();
		View tip = page(empty, 0).getView().findViewById(R.id.tv_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无消息", ((TextView) tip).getText().toString());
	}
}
