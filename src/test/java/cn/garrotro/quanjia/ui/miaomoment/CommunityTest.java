package cn.garrotro.quanjia.ui.miaomoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.HeaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the circles page, a circle's page and publishing a topic, through the miaomore:// bridge. */
public class CommunityTest extends CommunityCase {

	/**
	 * Reads the title text of the screen's HeaderView, which the page's "show" call sets.
	 */
	private static String title(android.app.Activity a) {
		return ((HeaderView) a.findViewById(R.id.header)).headerTextView.getText().toString();
	}

	@Test
	public void circlesPageOpensCircleAndPublishesTopic() throws Exception {
		// Logging in before the launch is what puts profile_id and token into the page cookies
		// checked below.
		User user = loginAs("amy");
		MiaoMoments moments = Robolectric.buildActivity(MiaoMoments.class).setup().get();
		String index = URLs.H5_HOST + "miaoCircle/index.html";
		assertEquals(index, loaded(moments));
		assertTrue(cookie(index).contains("profile_id=" + user.getProfile_id()));
		page(moments, "show", "{\"title\":\"热门圈子\"}");
		assertEquals("热门圈子", title(moments));

		String circleUrl = URLs.H5_HOST + "miaoCircle/circleDetails.html?circle_id=11";
		// The jump passes circle_id as the string "11", yet the started intent carries it as the
		// int extra "cid".
		page(moments, "jump", "{\"moduleId\":14,\"pageId\":5,\"params\":{\"url\":\"" + circleUrl + "\",\"circle_id\":\"11\"}}");
		// peek leaves the intent queued, so follow can still take it and launch the circle screen.
		Intent open = shadowOf(moments).peekNextStartedActivity();
		assertEquals(11, open.getIntExtra("cid", 0));
		MomentDetailActivity circle = follow(moments, MomentDetailActivity.class);
		assertEquals(circleUrl, loaded(circle));
		circle.findViewById(R.id.header_right_text).performClick();
		PublishTopicActivity publish = follow(circle, PublishTopicActivity.class);
		String send = URLs.H5_HOST + "miaoCircle/sendTopic.html?circle_id=11";
		assertEquals(send, loaded(publish));
		assertEquals("发表话题", title(publish));
		assertTrue(cookie(send).contains("token=" + user.getToken()));
		// back from publishing, the circle page reloads to show the new topic
		ActivityController<MomentDetailActivity> again = Robolectric.buildActivity(MomentDetailActivity.class, circle.getIntent()).setup();
		again.get().findViewById(R.id.header_right_text).performClick();
		// A pause and resume stands in for coming back from publishing, after which the circle's
		// WebView must have reloaded exactly once.
		again.pause().resume();
		assertEquals(1, shadowOf(web(again.get())).getReloadInvocations());

		moments.findViewById(R.id.header_more).performClick();
		assertEquals(MMActSearch.class.getName(), started(moments));
	}

	@Test
	public void bridgeJumpsCallsBackAndAsksVisitorsToLogIn() throws Exception {
		// No loginAs here, so every guarded action below runs as a visitor.
		MiaoMoments moments = Robolectric.buildActivity(MiaoMoments.class).setup().get();
		page(moments, "login", "{}");
		assertEquals(UserLogin.class.getName(), started(moments));
		page(moments, "share", "{\"title\":\"t\",\"url\":\"u\",\"icon\":\"i\",\"description\":\"d\",\"callback\":\"shared\"}");
		// The callback name from the share JSON comes back as a javascript: URL loaded into the
		// page.
		assertEquals("javascript:shared()", loaded(moments));
		page(moments, "jump", "{\"moduleId\":23,\"pageId\":3,\"params\":{\"url\":\"" + URLs.H5_HOST + "n.html\",\"idFlag\":201}}");
		assertEquals(201, shadowOf(moments).getNextStartedActivity().getIntExtra("content_id", 0));
		// The only 104 in this call is the URL's article_id, which ends up as the content_id
		// extra.
		page(moments, "jump", "{\"moduleId\":14,\"pageId\":6,\"params\":{\"url\":\"" + URLs.H5_HOST + "miaoCircle/articleDetails.html?article_id=104\"}}");
		Intent topic = shadowOf(moments).getNextStartedActivity();
		assertEquals(MiaoMomentTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(104, topic.getIntExtra("content_id", 0));

		MomentDetailActivity circle = Robolectric.buildActivity(MomentDetailActivity.class,
				new Intent().putExtra("url", URLs.H5_HOST + "c.html").putExtra("cid", 12)).setup().get();
		circle.findViewById(R.id.header_right_text).performClick();
		assertEquals(UserLogin.class.getName(), started(circle));
		// An empty params object still starts a screen, tagged with "from" = "isFromMoment".
		page(circle, "jump", "{\"moduleId\":14,\"pageId\":1,\"params\":{}}");
		assertEquals("isFromMoment", shadowOf(circle).getNextStartedActivity().getStringExtra("from"));
	}
}
