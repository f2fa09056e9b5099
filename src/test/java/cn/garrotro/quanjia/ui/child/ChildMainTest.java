/*
 * Tests the child home, the child info form and the child news web page, each launched for a child
 * that "mum" follows through ChildCase. The home is checked for its recipe rows, the food pages it
 * starts and the complete-info prompt, which shows for a child of age 0 and hides for age 2. The
 * info form is checked for what it saves and for its refusals, both local and from the server. The
 * news page is checked for the login cookie and for the links its web view client intercepts.
 */
package cn.garrotro.quanjia.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Jobs 3, 4 and 7: the child home with its recipes and food page, the child info, the child news page. */
public class ChildMainTest extends ChildCase {

	@Test
	public void childHomeShowsTheRecipesForTheChildsAgeAndOpensTheFoodPages() throws Exception {
		// Age 2 gives the child a birth date two years back, and the home lists three recipes for
		// it.
		ChildMainActivity main = launch(ChildMainActivity.class, followChild("kid", "儿子", 2));
		ListView lv = (ListView) main.findViewById(R.id.lv);
		// The recipe list and the child's name load asynchronously, so the wait covers both.
		waitFor(() -> lv.getAdapter().getCount() == 3 && "kid".equals(text(main, R.id.child_name)));
		assertEquals(View.GONE, main.findViewById(R.id.complete_info).getVisibility());
		assertTrue(main.findViewById(R.id.portrait_background).getBackground() instanceof BitmapDrawable); // the blurred portrait
		String[] meals = {"南瓜小米粥", "番茄鸡蛋软面", "胡萝卜肉末粥"};
		for (int i = 0; i < 3; i++) {
			assertEquals(meals[i], ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.food_name)).getText().toString());
		}
		// The image in recipe row 1 opens that recipe's detail page, idFlag 302.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.food_img).performClick();
		assertEquals(URLs.H5_HOST + "children/foodDetail.html?idFlag=302",
				started(main, MiaoServiceDetailActivity.class).getStringExtra("url"));

		main.findViewById(R.id.nutrition_food).performClick();
		ChildFoodH5Activity food = next(main, ChildFoodH5Activity.class);
		// The food page's web view sits inside the pull-to-refresh wrapper.
		WebView web = ((PullToRefreshWebView) food.findViewById(R.id.refresh_parent)).getRefreshableView();
		assertEquals(URLs.H5_HOST + "children/foodIndex.html", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.header_more).performClick();
		started(main, AttentionChildActivity.class);
	}

	@Test
	public void childInfoSavesThroughTheChildUrlAndUpdatesTheHome() throws Exception {
		// Age 0 leaves the child without a birth date, so the complete-info prompt shows.
		ChildMainActivity main = launch(ChildMainActivity.class, followChild("kid", "儿子", 0));
		waitFor(() -> "kid".equals(text(main, R.id.child_name)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.complete_info).getVisibility());
		main.findViewById(R.id.complete_info).performClick();
		ChildInfoActivity info = next(main, ChildInfoActivity.class);
		assertEquals("kid", text(info, R.id.et_nickname));
		// Nickname 小宝 with age 3 is saved to the child's account on the server.
		type(info, "小宝", "3");
		info.findViewById(R.id.btn_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("小宝", kid.info.get("nickname").getAsString());
		assertEquals("小宝", text(main, R.id.child_name)); // the update broadcast
		// the age is kept as the child's birth date, which the relations list reads back
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -3);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()), kid.info.get("birth").getAsString());
	}

	@Test
	public void childInfoChecksItsFieldsAndShowsTheRefusal() throws Exception {
		ChildInfoActivity info = launch(ChildInfoActivity.class, followChild("kid", "儿子", 0));
		// A blank nickname, an empty age and age 0 are each refused on the form with a toast.
		String[][] cases = {{" ", "3", "请输入宝贝的昵称"}, {"小宝", "", "请输入宝贝的年龄"}, {"小宝", "0", "请输入宝贝的年龄"}};
		for (String[] c : cases) {
			type(info, c[0], c[1]);
			info.findViewById(R.id.btn_save).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No request left the app for those cases.
		assertEquals(0, server.log.size());
		// Age 30 passes the form's checks but the server refuses it, so the form stays open and no
		// nickname is stored.
		type(info, "小宝", "30");
		info.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "年龄应为1到18岁".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
		assertFalse(kid.info.has("nickname"));
	}

	@Test
	public void childNewsLoadsTheRecipePageAndAnswersItsBridge() throws Exception {
		user = loginAs("mum");
		ChildNewsActivity news = Robolectric.buildActivity(ChildNewsActivity.class).setup().get();
		WebView web = (WebView) news.findViewById(R.id.webView);
		String page = URLs.H5_HOST + "children/foodIndex.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The page gets the login token as a cookie for its own URL.
		assertTrue(CookieManager.getInstance().getCookie(page).contains("token=" + user.getToken()));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "miaoquanjia://login#{\"callback\":\"afterLogin\"}");
		assertEquals("javascript:afterLogin()", shadowOf(web).getLastLoadedUrl());
		ShadowActivity.IntentForResult login = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(UserLogin.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("from_child", false));
		// A successful login result reloads the page exactly once.
		shadowOf(news).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// An ordinary page link is loaded in the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URLs.H5_HOST + "children/foodDetail.html?idFlag=301");
		assertEquals(URLs.H5_HOST + "children/foodDetail.html?idFlag=301", shadowOf(web).getLastLoadedUrl());
	}

	private static void type(ChildInfoActivity info, String nickname, String age) {
		((TextView) info.findViewById(R.id.et_nickname)).setText(nickname);
		((TextView) info.findViewById(R.id.et_age)).setText(age);
	}
}
