/*
 * Checks the home host activity's four tabs, switching by radio buttons and by the "from" extra of
 * a new intent, the badge beside one button, a notification raised by a broadcast, and exit on a
 * second back press. Tab contents are read through ShadowTabHost as the intents their specs were
 * given, so checking which screen a tab hosts needs no tab activity to start.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.Settings;
import cn.garrotro.quanjia.ui.miaomoment.MiaoService;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the home host's tabs, its "from" extras, the badge, the upload notice and back twice. */
public class HomeTabsTest extends HomeCase {

	/**
	 * Pulls the spec for the tag out of the shadow tab host and returns the Intent it was created
	 * with.
	 */
	private static Intent content(TabHost tabs, String tag) {
		ShadowTabHost shadow = Shadow.extract(tabs);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getSpecByTag(tag));
		return spec.getContentAsIntent();
	}

	@Test
	public void tabsSwitchByButtonAndByFromExtra() {
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		HomePage home = controller.get();
		TabHost tabs = home.getTabHost();
		assertEquals("index", tabs.getCurrentTabTag());
		// screens and tags are paired by index.
		Class<?>[] screens = {AppMain.class, MiaoService.class, MyCenterActivity.class, Settings.class};
		String[] tags = {"index", "discover", "my", "circle"};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i].getName(), content(tabs, tags[i]).getComponent().getClassName());
		}

		// The badge is the second child of badge_flag_4's parent. It is visible at start and must
		// hide once the my tab is chosen.
		View badge = ((ViewGroup) home.findViewById(R.id.badge_flag_4).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		home.findViewById(R.id.mainhost_rb_my).performClick();
		assertEquals("my", tabs.getCurrentTabTag());
		assertEquals(View.GONE, badge.getVisibility());
		home.findViewById(R.id.mainhost_rb_discover).performClick();
		assertEquals("discover", tabs.getCurrentTabTag());

		// newIntent delivers through onNewIntent on the same activity. The "0010" extra must be
		// passed on into the circle tab's content intent.
		controller.newIntent(new Intent().putExtra("from", "fromTaskList").putExtra("0010", true));
		assertEquals("circle", tabs.getCurrentTabTag());
		assertTrue(((RadioButton) home.findViewById(R.id.mainhost_rb_circle)).isChecked());
		assertTrue(content(tabs, "circle").getBooleanExtra("0010", false));
		String[][] cases = {{"fromshouye", "index"}, {"isFromMycenter", "discover"}, {"fromPerfect", "my"}, {"isFromMoment", "circle"}};
		for (String[] c : cases) {
			controller.newIntent(new Intent().putExtra("from", c[0]));
			// The "from" value is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], tabs.getCurrentTabTag());
		}
	}

	@Test
	public void uploadNoticeAndBackTwiceExits() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.sendBroadcast(new Intent("cn.garrotro.quanjia.MOMENT").putExtra("action", 131093));
		// Idling the main looper 100 ms lets the broadcast be handled before notification id 0 is
		// read.
		idle(100);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(0);
		assertEquals("上传成功", shadowOf(notice).getContentText());
		assertEquals(app().getString(R.string.app_name), shadowOf(notice).getContentTitle());

		// A separate AppMain is built because the second back press must finish it too, not only
		// the host.
		AppMain tab = Robolectric.buildActivity(AppMain.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the toast, and the second press then exits.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(tab.isFinishing());
	}
}
