/*
 * Covers the news screens. The logged-in test reaches the news list by tapping the home grid's
 * single configured cell, then opens the settings page and a news item, praises the item and
 * copies its share link. The second test checks the no-network view and that a visitor's praise
 * tap leads to login without a detail request. It reuses CommunityCase's bridge and WebView
 * helpers, TopicDetailTest's toast and icon helpers, and the praise sets held by CommunityRoutes
 * on the test server.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.MyGridView;
import cn.garrotro.quanjia.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.CommunityRoutes;

/** Job 5: the news list from the home grid, its settings page and a news item with its praise. */
public class NewsTest extends CommunityCase {

	@Test
	public void newsFromHomeOpensSettingsAndPraisesAnItem() throws Exception {
		User user = loginAs("amy");
		// Seeds the home grid's preferences with one cell coded "资讯" so the first cell opens the
		// news list. clear drops any earlier layout, and commit writes synchronously, so AppMain
		// reads this layout during setup.
		app().getSharedPreferences("IndexPageCoutom", 0).edit().clear().putString("code_0", "资讯").putString("img_0", "1")
				.putInt("size", 1).putInt("x_size", 0).commit();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		MyGridView.c11.findViewById(R.id.MyGridViewItemLayout).performClick();
		// follow fails unless the grid started MiaoNewsActivity, then launches it with that
		// intent.
		MiaoNewsActivity news = follow(main, MiaoNewsActivity.class);
		assertEquals(URLs.NEWS_HOME, loaded(news));
		news.findViewById(R.id.header_more).performClick();
		MiaoNewSettingActivity settings = follow(news, MiaoNewSettingActivity.class);
		assertEquals(URLs.NEWS_SETTING, loaded(settings));
		assertEquals("资讯设置", ((HeaderView) settings.findViewById(R.id.header)).headerTextView.getText().toString());
		// The settings page gets the login token as a cookie on its own URL.
		assertTrue(cookie(URLs.NEWS_SETTING).contains("token=" + user.getToken()));

		String item = URLs.H5_HOST + "miaoNews/newsDetail.html?idFlag=201";
		page(news, "jump", "{\"moduleId\":23,\"pageId\":3,\"params\":{\"url\":\"" + item + "\",\"idFlag\":201}}");
		MiaoNewsDetailActivity detail = follow(news, MiaoNewsDetailActivity.class);
		assertEquals(item, loaded(detail));
		View praise = detail.findViewById(R.id.header_praise);
		// The praise button only gets a background once the detail request answers, and that
		// request carries idFlag 201 as information_id.
		waitFor(() -> praise.getBackground() != null);
		assertEquals("201", requests("v1/information/detail").get(0).get("information_id"));
		praise.performClick();
		TopicDetailTest.toast("点赞成功");
		// News praises are kept under "1/" plus the item id, while topics use "2/" plus theirs.
		assertTrue(server.module(CommunityRoutes.class).praises.get("1/201").contains(user.getProfile_id()));
		assertEquals(R.drawable.praise, TopicDetailTest.icon(praise));
		detail.findViewById(R.id.header_share).performClick();
		// Sharing first asks the page for its link. The page's answer is simulated by calling the
		// JsToJava interface directly, and copy link then puts that reported URL on the clipboard.
		assertEquals("javascript:androidShareUrl()", loaded(detail));
		// the first share already carries the item's link that the page reports
		ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
		((MiaoNewsDetailActivity.JsToJava) shadowOf(web(detail)).getJavascriptInterface("JavaScriptInterface"))
				.shareUrl("{\"url\":\"http://h5.example/share/news/201\"}");
		sheet.findViewById(R.id.copy_link).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://h5.example/share/news/201", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void loadErrorShowsNoNetViewAndVisitorsAreSentToLogin() throws Exception {
		// Built directly with a url extra and no login.
		MiaoNewsActivity news = Robolectric.buildActivity(MiaoNewsActivity.class, new Intent().putExtra("url", URLs.NEWS_HOME)).setup().get();
		WebView web = web(news);
		// Feeds the WebViewClient a failed load (-2), after which the screen swaps the refreshable
		// WebView for the no_net view.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", URLs.NEWS_HOME);
		assertEquals(View.VISIBLE, news.findViewById(R.id.no_net).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.refresh_parent).getVisibility());
		// Reload hides no_net again and reloads the WebView exactly once.
		news.findViewById(R.id.reload).performClick();
		assertEquals(View.GONE, news.findViewById(R.id.no_net).getVisibility());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		MiaoNewsDetailActivity detail = Robolectric.buildActivity(MiaoNewsDetailActivity.class,
				new Intent().putExtra("url", URLs.H5_HOST + "n.html").putExtra("content_id", 202)).setup().get();
		detail.findViewById(R.id.header_praise).performClick();
		assertEquals(UserLogin.class.getName(), started(detail));
		// For a visitor, the screen never asks the server for the item's details.
		assertEquals(0, requests("v1/information/detail").size());
	}
}
