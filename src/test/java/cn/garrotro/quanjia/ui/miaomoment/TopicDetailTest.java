/*
 * Tests the topic detail screen. open builds the screen from a content_id and the matching
 * articleDetails URL, icon reads the resource id a view's background came from, and toast polls
 * until the latest toast shows a given text, since praise and report answers arrive
 * asynchronously. The first test praises and unpraises topic 101, asks the page for the
 * poster-only view, files a report and copies the share link. The second covers a visitor, a topic
 * already praised on the server, and the unknown id 999. NewsTest reuses icon and toast.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.CommunityRoutes;

/** Job 4: a topic's page with its praise, report, "only the poster" and share. */
public class TopicDetailTest extends CommunityCase {

	/**
	 * The id goes into both the content_id extra and the article_id query, matching what the
	 * bridge's jump produces for an article.
	 */
	private static MiaoMomentTopicDetailActivity open(int id) {
		Intent intent = new Intent().putExtra("content_id", id)
				.putExtra("url", URLs.H5_HOST + "miaoCircle/articleDetails.html?article_id=" + id);
		return Robolectric.buildActivity(MiaoMomentTopicDetailActivity.class, intent).setup().get();
	}

	/**
	 * Compared against R.drawable.praise and R.drawable.nonpraise to tell the praise state from
	 * the icon.
	 */
	static int icon(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void topicIsPraisedReportedAndShared() throws Exception {
		User user = loginAs("amy");
		MiaoMomentTopicDetailActivity topic = open(101);
		View praise = topic.findViewById(R.id.header_praise);
		// The icon is set only after the detail request answers, so reading it earlier would find
		// no background.
		waitFor(() -> praise.getBackground() != null);
		assertEquals(R.drawable.nonpraise, icon(praise));
		assertEquals(URLs.H5_HOST + "miaoCircle/articleDetails.html?article_id=101", loaded(topic));
		// The set is fetched once and checked after both clicks, so those checks only hold if the
		// server adds to and removes from this same set.
		Set<Integer> praisers = server.module(CommunityRoutes.class).praises.get("2/101");
		praise.performClick();
		toast("点赞成功");
		assertTrue(praisers.contains(user.getProfile_id()));
		assertEquals(R.drawable.praise, icon(praise));
		// A second tap withdraws the praise, leaving the set empty.
		praise.performClick();
		toast("取消点赞");
		assertTrue(praisers.isEmpty());

		topic.findViewById(R.id.header_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.only_see_master).performClick();
		// The poster-only choice is passed to the page as a javascript: call, not handled
		// natively.
		assertEquals("javascript:onlyLandlord()", loaded(topic));
		topic.findViewById(R.id.header_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.report_topic).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// Choosing the reason sends report_reason 3, and the reasons dialog closes once the report
		// succeeds.
		reasons.findViewById(R.id.radical).performClick();
		toast("举报成功");
		assertEquals(3, server.module(CommunityRoutes.class).reports.get(0).get("report_reason").getAsInt());
		assertTrue(!reasons.isShowing());

		topic.findViewById(R.id.header_share).performClick();
		assertEquals("javascript:androidShareUrl()", loaded(topic));
		ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
		((MiaoMomentTopicDetailActivity.JsToJava) shadowOf(web(topic)).getJavascriptInterface("JavaScriptInterface"))
				.shareUrl("{\"url\":\"http://h5.example/share/101\",\"desc\":\"降压经验\"}");
		sheet.findViewById(R.id.copy_link).performClick();
		ClipboardManager clip = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://h5.example/share/101", clip.getPrimaryClip().getItemAt(0).getText().toString());
		sheet.findViewById(R.id.share_sina).performClick();
		// The Weibo button shows a "coming soon" toast and does not share.
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praisedStateUnknownTopicAndVisitors() throws Exception {
		// Opened before any login, so both praise and more lead to UserLogin.
		MiaoMomentTopicDetailActivity visitor = open(101);
		visitor.findViewById(R.id.header_praise).performClick();
		assertEquals(UserLogin.class.getName(), started(visitor));
		visitor.findViewById(R.id.header_more).performClick();
		assertEquals(UserLogin.class.getName(), started(visitor));
		// A visitor's screen never fetches the topic's details.
		assertEquals(0, requests("v1/bbs/article/detail").size());

		User user = loginAs("amy");
		// Seeds amy's praise under "2/104" so the screen opens already praised.
		server.module(CommunityRoutes.class).praises.put("2/104", new HashSet<Integer>(Arrays.asList(user.getProfile_id())));
		MiaoMomentTopicDetailActivity praised = open(104);
		View praise = praised.findViewById(R.id.header_praise);
		waitFor(() -> praise.getBackground() != null);
		assertEquals(R.drawable.praise, icon(praise));
		praise.performClick();
		toast("取消点赞");
		// The click request's type "2" matches the prefix of the praise key.
		assertEquals("2", requests("v1/praise/click").get(0).get("type"));

		// The server has no topic 999, so both praise and report answer with a not-found toast.
		MiaoMomentTopicDetailActivity gone = open(999);
		gone.findViewById(R.id.header_praise).performClick();
		toast("内容不存在");
		gone.findViewById(R.id.header_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.report_topic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ad).performClick();
		toast("话题不存在");
	}
}
