/*
 * Seeds a module layout with grid() from HomeCase, opens the customize page, and moves modules
 * with a long press followed by a tap on the mark that the press reveals. It then reads the grid
 * widget's two lists. Judging by the expected lists, seeded entries before the null start on home
 * and entries after it start in "more". Leaving the page through pause writes both lists to the
 * IndexPageCoutom preferences. Home refuses to drop below two modules or to grow past seven, and
 * shows a toast instead.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.IndexPageCustom;
import cn.garrotro.quanjia.ui.healthassessment.HealthassessmentActivity;
import cn.garrotro.quanjia.widget.MyGridViewCustom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Job 6: moving modules between home and "more" on the customize page, its limits, saving. */
public class IndexPageCustomTest extends HomeCase {

	/**
	 * Reduces each module map to its "code" value, keeping list order, so a whole list can be
	 * compared as one string.
	 */
	private static List<String> codes(ArrayList<HashMap<String, String>> list) {
		List<String> codes = new ArrayList<String>();
		for (HashMap<String, String> m : list) {
			codes.add(m.get("code"));
		}
		return codes;
	}

	/** Long-presses the slot and taps the mark it then shows. */
	private static void move(IndexPageCustom page, int slot) {
		View item = page.findViewById(slot);
		item.findViewById(R.id.MyGridViewItemLayout).performLongClick();
		// The item_CH mark is only tapped after the long press, which the helper's comment says is
		// what shows it.
		item.findViewById(R.id.item_CH).performClick();
		// Advances through HomeCase's idle before any caller reads the lists the move changed.
		idle(1000);
	}

	@Test
	public void modulesMoveBetweenHomeAndMoreAndAreSavedOnLeaving() {
		grid("医生咨询:1", "健康评估:2", "血压:5", null, "瘦身:8");
		ActivityController<IndexPageCustom> controller = Robolectric.buildActivity(IndexPageCustom.class).setup();
		IndexPageCustom page = controller.get();
		MyGridViewCustom grid = (MyGridViewCustom) page.findViewById(R.id.mygridviewcustom);
		// L11 is the first home slot: moving 医生咨询 out leaves [健康评估, 血压] on home and appends it
		// after 瘦身 in more.
		move(page, R.id.L11);
		assertEquals("[健康评估, 血压]", codes(grid.getTopArrayList()).toString());
		assertEquals("[瘦身, 医生咨询]", codes(grid.getBottomArrayList()).toString());
		// L11b is the first slot of the more group, now holding 瘦身; moving it appends it to the
		// end of home.
		move(page, R.id.L11b);
		assertEquals("[健康评估, 血压, 瘦身]", codes(grid.getTopArrayList()).toString());

		// Saving happens on pause: home's size 3 puts 瘦身 at index 2, and more keeps the single
		// entry 医生咨询 at x_code_0.
		controller.pause();
		SharedPreferences prefs = app().getSharedPreferences("IndexPageCoutom", 0);
		assertEquals(3, prefs.getInt("size", 0));
		assertEquals("瘦身", prefs.getString("code_2", null));
		assertEquals(1, prefs.getInt("x_size", 0));
		assertEquals("医生咨询", prefs.getString("x_code_0", null));

		// After the moves the first home slot holds 健康评估, so a plain click opens its screen.
		page.findViewById(R.id.L11).findViewById(R.id.MyGridViewItemLayout).performClick();
		assertEquals(HealthassessmentActivity.class.getName(), started(page));
	}

	@Test
	public void homeKeepsTwoAndHoldsSeven() {
		// Home starts with exactly two modules, so moving one out is refused and home keeps both.
		grid("医生咨询:1", "健康评估:2", null, "瘦身:8");
		IndexPageCustom page = Robolectric.buildActivity(IndexPageCustom.class).setup().get();
		MyGridViewCustom grid = (MyGridViewCustom) page.findViewById(R.id.mygridviewcustom);
		move(page, R.id.L11);
		assertEquals("最后两个啦，留下我们吧", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getTopArrayList().size());

		// Home starts with seven modules, the cap, so moving 瘦身 in is refused and more still holds
		// it.
		grid("医生咨询:1", "健康评估:2", "自测用药:3", "挂号服务:4", "运动与睡眠:6", "血压:5", "血糖:7", null, "瘦身:8");
		// A new activity is built so that it reads the layout seeded just before.
		page = Robolectric.buildActivity(IndexPageCustom.class).setup().get();
		grid = (MyGridViewCustom) page.findViewById(R.id.mygridviewcustom);
		move(page, R.id.L11b);
		assertEquals("首页应用已满，请除去某个应用后添加", ShadowToast.getTextOfLatestToast());
		assertEquals(7, grid.getTopArrayList().size());
		assertEquals("[瘦身]", codes(grid.getBottomArrayList()).toString());
	}
}
