package cn.garrotro.quanjia.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.garrotro.quanjia.ServerTestCase;

import java.time.Duration;

import server.ApiServer;

/** Helpers of the home tests: the next started screen, requests seen, the stored home grid. */
abstract class HomeCase extends ServerTestCase {

	/** The class name of the screen the activity started last (null when none). */
	static String started(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call returns the next
		// start or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	int requests(String path) {
		// The server appends to its log from its own threads, so it is read under the same lock.
		synchronized (server) {
			int n = 0;
			for (ApiServer.Req r : server.log) {
				n += r.path.equals(path) ? 1 : 0;
			}
			return n;
		}
	}

	/** Stores the home grid as the app keeps it: entries "code:img", those after null go to "more". */
	void grid(String... entries) {
		// clear() first, so keys from an earlier grid do not survive.
		SharedPreferences.Editor e = app().getSharedPreferences("IndexPageCoutom", 0).edit().clear();
		String prefix = "";
		int n = 0;
		for (String entry : entries) {
			if (entry == null) {
				e.putInt("size", n);
				prefix = "x_";
				n = 0;
				continue;
			}
			// Every entry needs a ":"; without one, index 1 throws.
			e.putString(prefix + "code_" + n, entry.split(":")[0]).putString(prefix + "img_" + n, entry.split(":")[1]);
			n++;
		}
		// ("a:1", null, "b:2") writes size 1 at the null and x_size 1 here. With no null, only
		// "size" is written.
		e.putInt(prefix.isEmpty() ? "size" : "x_size", n).commit();
	}
}
