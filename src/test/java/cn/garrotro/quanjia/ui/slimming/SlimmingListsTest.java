/*
 * Drives the weight-loss ranking, the food library and the slimming plan against the test server,
 * checking both the rows shown and the parameters of the last request to each path. Each test
 * first logs in through the base case and seeds weights with weigh, then opens a screen either
 * directly or from the intent the previous screen started. Work done off the main thread is
 * awaited with waitFor on a list count or a request count, followed by idle where later views must
 * settle. Pull-to-refresh lists report two rows beyond their data, so counts are written as data
 * plus 2.
 */
package cn.garrotro.quanjia.ui.slimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.WebpageView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * The slimming lists: the weight-loss ranking, the food library and the plan.
 */
public class SlimmingListsTest extends SlimmingCase {

	private Slimming slimming() {
		// The extra passed here is what the slimming tests open Slimming with.
		return Robolectric.buildActivity(Slimming.class, new Intent().putExtra("slimming", "slimming")).setup().get();
	}

	/** Text of a data row (position 1 is the first, after the pull header). */
	private static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static ListView rankList(SlimmingRanking act, int page) {
		ViewPager vp = act.findViewById(R.id.private_pager);
		// Page 0 of the ranking pager is the first tab; the list is read from the fragment that
		// instantiateItem returns for that page.
		return (ListView) ((SlimmingRankingState) vp.getAdapter().instantiateItem(vp, page)).getView()
				.findViewById(R.id.movement_ranking_month_list);
	}

	/** An account that weighed first and then last within the last days. */
	private void slimmer(String name, double first, double last) {
		ApiServer.Account a = server.register(name, "secret1");
		// Both weighings fall within the last 7 and the last 30 days, so the account appears in
		// either ranking.
		weigh(a.profileId, first, day(-3) + " 08:00:00");
		weigh(a.profileId, last, day(0) + " 08:00:00");
	}

	private static void type(Activity food, String keyword) {
		EditText box = food.findViewById(R.id.et_keyword);
		box.requestFocus();
		// Marking the box as the activity's current focus as well makes it behave as if the user
		// had tapped into it before typing.
		shadowOf(food).setCurrentFocus(box);
		box.setText(keyword);
	}

	@Test
	public void rankingByKgLostForWeekAndMonth() throws Exception {
		// Ivan only logs in and never weighs, so he takes no row; only lena and mike are ranked.
		login("ivan", 170);
		slimmer("lena", 70, 67);
		slimmer("mike", 90, 89.5);
		Slimming slimming = slimming();
		menu(slimming, R.id.header_more, R.id.movement_ll_ranking);
		SlimmingRanking act = open(shadowOf(slimming).getNextStartedActivity());
		// Two rank requests are awaited before reading the list, one for each ranking the screen
		// loads.
		waitFor(() -> requests("v1/slimming/rank") == 2);
		idle();

		ListView week = rankList(act, 0);
		assertEquals("lena", row(week, 1, R.id.tv_sportrank_month_name));
		// Lena lost 70 - 67 = 3.0 kg and mike 90 - 89.5 = 0.5 kg, so lena comes first.
		assertEquals("已减3.0千克", row(week, 1, R.id.tv_sportrank_month_bushu));
		assertEquals("已减0.5千克", row(week, 2, R.id.tv_sportrank_month_bushu));
		assertEquals(2 + 2, week.getCount());
		// The request type sent for the week list is "2".
		assertEquals("2", last("v1/slimming/rank").get("type"));
	}

	@Test
	public void rankingLoadsTheNextPageAtTheEnd() throws Exception {
		login("judy", 170);
		for (int i = 0; i < 21; i++) {
			// User i loses i * 0.1 kg, so user20 leads with 2.0 and user0 comes last with 0.0.
			slimmer("user" + i, 80, 80 - i * 0.1);
		}
		SlimmingRanking act = Robolectric.buildActivity(SlimmingRanking.class, new Intent().putExtra("type", 2)).setup().get();
		waitFor(() -> requests("v1/slimming/rank") == 2);
		idle();
		ListView week = rankList(act, 0);
		// 21 slimmers fill a first page of 20 rows, leaving one for page 2.
		assertEquals(20 + 2, week.getCount());
		week.setSelection(week.getCount() - 1);
		idle();
		// Moving the selection to the end and then reporting an idle scroll is what makes the list
		// ask for more.
		shadowOf(week).getOnScrollListener().onScrollStateChanged(week, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> week.getCount() == 21 + 2);
		assertEquals("2", last("v1/slimming/rank").get("page_num"));
		// Data position 21 is the 21st row, the one page 2 added: user0, with 0.0 kg lost.
		assertEquals("已减0.0千克", row(week, 21, R.id.tv_sportrank_month_bushu));
		// After the last page nothing more is asked for.
		shadowOf(week).getOnScrollListener().onScrollStateChanged(week, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		// Two requests on opening plus one for page 2; the scroll after the last page adds none.
		assertEquals(3, requests("v1/slimming/rank"));
	}

	@Test
	public void foodLibraryCategoriesFoodsDetailAndSearch() throws Exception {
		login("kate", 170);
		Slimming slimming = slimming();
		slimming.findViewById(R.id.btn_slimming).performClick();
		SlimmingFood food = open(shadowOf(slimming).getNextStartedActivity());
		PullToRefreshListView cates = food.findViewById(R.id.lv_users_list);
		waitFor(() -> cates.getAdapter().getCount() == 3 + 2);
		// Position 1 is the first data row, so position 2 is the second category.
		assertEquals("蔬菜", row(cates, 2, R.id.tv_slimmingfood_classname));

		cates.performItemClick(null, 2, 0);
		SlimmingFoodClass foodClass = open(shadowOf(food).getNextStartedActivity());
		PullToRefreshListView foods = foodClass.findViewById(R.id.lv_users_list);
		waitFor(() -> foods.getAdapter().getCount() == 2 + 2);
		// Clicking position 2 opened the category whose id is "2".
		assertEquals("2", last("v1/slimming/food/list").get("cate_id"));
		assertEquals("西兰花", row(foods, 2, R.id.tv_slimmingfoodclass_title));
		assertEquals("热量：36大卡/100克", row(foods, 2, R.id.tv_slimmingfoodclass_reliang));

		foods.performItemClick(null, 2, 0);
		SlimmingFoodDetail detail = open(shadowOf(foodClass).getNextStartedActivity());
		waitFor(() -> "西兰花".equals(text(detail.getWindow().getDecorView(), R.id.tv_slimmingfooddetail_title2)));
		View d = detail.getWindow().getDecorView();
		assertEquals("36", text(d, R.id.tv_slimmingfooddetail_reliang));
		assertEquals("分类：蔬菜", text(d, R.id.tv_slimmingfooddetail_classname));
		assertEquals("4.1(克)", text(d, R.id.tv_slimmingfooddetail_danbaizhi));

		// A search in the category lists its foods with that word; a word none has empties it.
		type(foodClass, "西");
		foodClass.findViewById(R.id.query_btn).performClick();
		waitFor(() -> foods.getAdapter().getCount() == 1 + 2);
		assertEquals("西", last("v1/slimming/food/list").get("keyword"));
		assertEquals("西兰花", row(foods, 1, R.id.tv_slimmingfoodclass_title));
		type(foodClass, "苹");
		foodClass.findViewById(R.id.query_btn).performClick();
		waitFor(() -> foods.getAdapter().getCount() == 2);

		// A search lists foods; a row opens the food, and back returns to the categories.
		type(food, "鸡");
		food.findViewById(R.id.query_btn).performClick();
		// The count and the first row are both checked so that the category list still showing is
		// not taken as the result.
		waitFor(() -> cates.getAdapter().getCount() == 2 + 2 && "鸡蛋".equals(row(cates, 1, R.id.tv_slimmingfoodclass_title)));
		cates.performItemClick(null, 2, 0);
		// In the search results a click passes the food under "fdid", whereas a category row
		// passes its id under "foodid".
		assertEquals("32", shadowOf(food).getNextStartedActivity().getStringExtra("fdid"));
		food.findViewById(R.id.bt_fanhui).performClick();
		// Back reloads the three categories into the same list view.
		waitFor(() -> cates.getAdapter().getCount() == 3 + 2);
		assertEquals("肉蛋", row(cates, 3, R.id.tv_slimmingfood_classname));
		cates.performItemClick(null, 3, 0);
		assertEquals("3", shadowOf(food).getNextStartedActivity().getStringExtra("foodid"));
	}

	@Test
	public void searchChecksAndNoHits() throws Exception {
		login("lars", 170);
		SlimmingFood food = Robolectric.buildActivity(SlimmingFood.class).setup().get();
		PullToRefreshListView cates = food.findViewById(R.id.lv_users_list);
		waitFor(() -> cates.getAdapter().getCount() == 3 + 2);
		// A keyword of only a space is refused with a toast.
		type(food, " ");
		food.findViewById(R.id.query_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		type(food, "披萨");
		food.findViewById(R.id.query_btn).performClick();
		// With no hits the search request is still sent, but the category rows stay in the list,
		// so row 1 is still the first category.
		waitFor(() -> requests("v1/slimming/food/search") == 1);
		idle();
		assertEquals("水果", row(cates, 1, R.id.tv_slimmingfood_classname));
	}

	@Test
	public void planForTheWeightOpensItsPage() throws Exception {
		login("mona", 170);
		Slimming slimming = slimming();
		slimming.findViewById(R.id.btn_plan).performClick();
		SlimmingPlan plan = open(shadowOf(slimming).getNextStartedActivity());
		// The plan screen uses a different PullToRefreshListView, whose inner list has no extra
		// rows, so its first plan is at position 0.
		ListView list = ((cn.garrotro.quanjia.widget.slimming.PullToRefreshListView) plan.findViewById(R.id.pull_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("健康体重保持计划", row(list, 0, R.id.two_tv_title));

		// With a weight in the overweight class the plan is the slimming one.
		weigh(app().getLoginUid(), 75, day(0) + " 08:00:00");
		SlimmingPlan again = Robolectric.buildActivity(SlimmingPlan.class).setup().get();
		ListView list2 = ((cn.garrotro.quanjia.widget.slimming.PullToRefreshListView) again.findViewById(R.id.pull_listview)).getRefreshableView();
		waitFor(() -> list2.getAdapter().getCount() == 1);
		assertEquals("控制主食，晚餐七分饱", row(list2, 0, R.id.two_tv_tips));
		list2.performItemClick(null, 0, 0);
		Intent web = shadowOf(again).getNextStartedActivity();
		assertEquals(WebpageView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.example/slimming/21days.html", web.getStringExtra("http"));
		assertEquals("21天轻断食瘦身计划", web.getStringExtra("title"));
		// Each of the two plan screens asked once.
		assertTrue(requests("v1/slimming/bohe") == 2);
	}
}
