/*
 * Walks the app by simulated finger touches on a 360 x 740 dp screen: from the splash and guide
 * pager to the home tabs, then login and registration, settings and about, and the elder screens.
 * touch checks a control is shown, sized and inside the window, taps its centre through the decor
 * view, and returns the next intent its activity started. open asserts that intent names the
 * expected screen and builds that screen from it, so each step feeds the next.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.AboutMiaoActivity;
import cn.garrotro.quanjia.ui.AppAdPicActivity;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.AppStartActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.Settings;
import cn.garrotro.quanjia.ui.careold.FamilyAddpersonActivity;
import cn.garrotro.quanjia.ui.careold.OldMainActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.login.UserRegisterMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The way in from the start on a 360 x 740 dp phone, by touch: each control touched must have a
 * size, lie on the screen and be the one the touch reaches.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkFromStartTest extends HomeCase {

	@Test
	public void fromTheSplashByTouchToHomeTabsLoginAboutAndAddingAnElder() throws Exception {
		Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// A one-element array lets the lambda store the intent it reads, since the lambda may only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		// The condition both fetches and keeps the splash's next started intent, so it turns true
		// once another screen was requested.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Activity guide = Robolectric.buildActivity(AppAdPicActivity.class, next[0]).setup().get();
		// Two swipes move the pager two pages on; startBtn must then be shown, or touch fails its
		// first assertion.
		swipeLeft(guide, R.id.viewpager);
		swipeLeft(guide, R.id.viewpager);
		HomePage home = (HomePage) open(touch(guide, R.id.startBtn), HomePage.class);

		TabHost tabs = home.getTabHost();
		// buttons and tags pair by index; the index tab is touched last, leaving home on it.
		int[] buttons = {R.id.mainhost_rb_discover, R.id.mainhost_rb_my, R.id.mainhost_rb_circle, R.id.mainhost_rb_index};
		String[] tags = {"discover", "my", "circle", "index"};
		for (int i = 0; i < buttons.length; i++) {
			touch(home, buttons[i]);
			assertEquals(tags[i], tabs.getCurrentTabTag());
		}

		Activity index = open(new Intent(home, AppMain.class), AppMain.class);
		Activity login = open(touch(index, R.id.set), UserLogin.class);
		open(touch(login, R.id.tv_register_mobile), UserRegisterMobileActivity.class);

		Activity settings = open(new Intent(home, Settings.class), Settings.class);
		open(touch(settings, R.id.rl_setting_about), AboutMiaoActivity.class);

		loginAs("walker");
		// After loginAs, a fresh AppMain is opened and its guanzhulaoren control touched to reach
		// the elder list.
		Activity elders = open(touch(open(new Intent(home, AppMain.class), AppMain.class), R.id.guanzhulaoren), OldMainActivity.class);
		open(touch(elders, R.id.add_layout), FamilyAddpersonActivity.class);
	}

	/** Touches the middle of the control as a finger would, answering the screen it starts. */
	private static Intent touch(Activity activity, int id) {
		// Events go to the decor view, so normal dispatch picks the receiver; if another view
		// covers the control, it gets no click and open fails on a null intent.
		View root = activity.getWindow().getDecorView();
		View view = activity.findViewById(id);
		String name = activity.getResources().getResourceEntryName(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(name + " is shown", view.isShown());
		assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue(name + " lies on the screen", at[0] >= 0 && at[1] >= 0
				&& at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
		// A control at (20, 100) sized 80 x 40 is tapped at (60, 120).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up share one down time and are 50 ms apart, a short tap rather than a long
		// press.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
		// Null when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Drags a finger from the right of the view to its left. */
	private static void swipeLeft(Activity activity, int id) {
		View root = activity.getWindow().getDecorView();
		View view = activity.findViewById(id);
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
		// Moves step by a tenth of the width every 10 ms: for width 1000, x goes 900, 800 down to
		// 100, then up at 90 ms.
		for (int step = 1; step <= 8; step++) {
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - step * 0.1f), y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
		idle(1000);
	}

	private static Activity open(Intent intent, Class<? extends Activity> expected) {
		assertTrue("a touch reached the control that opens " + expected.getSimpleName(), intent != null);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Passing the intent lets the new screen read the extras the previous one set.
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle(1000);
		return activity;
	}
}
