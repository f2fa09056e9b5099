package cn.garrotro.quanjia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.garrotro.quanjia.ui.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiServer;

/**
 * The start command (run by name: mvn test -Dtest=Start): starts the replacement server, launches
 * the launcher activity under Robolectric and follows it, printing each screen it reaches and saving
 * its screenshot under target/screens/. On the guide it presses the start button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer().start();
		try {
			Activity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
			// The walk stops after four screens, or earlier when next() returns null because no
			// activity was started within about five seconds.
			for (int step = 0; activity != null && step < 4; step++) {
				// Each screen gets about four seconds, 40 rounds of 100 ms, before its capture.
				settle();
				System.out.println("screen: " + activity.getClass().getName());
				screenshot(activity, step);
				// The tab's content is built as its own activity. Its screenshot shares this step
				// number but gets its own file name from its class.
				if (activity instanceof TabActivity) {
					Intent content = currentTabIntent((TabActivity) activity);
					Activity tab = Robolectric.buildActivity(activityClass(content), content).setup().get();
					settle();
					System.out.println("tab: " + tab.getClass().getName());
					screenshot(tab, step);
				}
				// Only a screen that has startBtn is pressed. On any other screen findViewById
				// gives null and the walk just waits for what comes next.
				View start = activity.findViewById(R.id.startBtn);
				if (start != null) {
					start.performClick();
				}
				activity = next(activity);
			}
		} finally {
			// The server is stopped even when a screen throws.
			server.stop();
		}
	}

	/** Lets the screen's requests come back and its timers run. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			// The real sleep lets replies from the server's thread arrive. idleFor then advances
			// the paused main looper's clock so posted callbacks and timers run.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/** Waits for the activity to start another, and launches that one. */
	private static Activity next(Activity activity) throws InterruptedException {
		// Polls up to 50 times, about five seconds, for an activity to be started.
		for (int i = 0; i < 50; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return null;
	}

	/**
	 * Robolectric's TabHost does not embed a tab's activity, so the host starts the current tab's
	 * activity on its own.
	 */
	static Intent currentTabIntent(TabActivity host) {
		ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only explicit intents can be followed, since the class name comes from the intent's
			// component.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void screenshot(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view can measure 0, and createBitmap rejects a zero size, so 480
		// by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example "0-AppStartActivity.png" for the first screen.
		File out = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screenshot: " + out.getPath());
	}
}
