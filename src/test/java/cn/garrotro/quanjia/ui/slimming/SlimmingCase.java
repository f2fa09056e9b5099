package cn.garrotro.quanjia.ui.slimming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import server.ApiServer;

/** What the slimming tests share: accounts with a height, stored weights, screens by intent. */
abstract class SlimmingCase extends ServerTestCase {

	@Before
	public void realClock() {
		// The platform clock (android.text.format.Time) runs on the device's wall time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Runs what is due on the main looper within the next 100 ms. */
	static void idle() {
		// idleFor moves the looper clock 100 ms ahead, so delayed posts due within it run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String day(int offset) {
		// The L keeps the product in long arithmetic. day(-30) is 30 × 86400000 = 2,592,000,000 ms
		// back, which does not fit in an int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** Registers an account whose profile holds a height and logs it in on the server and in the app. */
	User login(String name, int height) {
		ApiServer.Account a = server.register(name, "secret1");
		// The stored height is what the history screen's BMI is worked out from.
		a.info.addProperty("height", height);
		User u = new User();
		u.setAccount_name(name);
		u.setProfile_id(a.profileId);
		u.setToken(server.login(a));
		app().saveLoginInfo(u);
		return u;
	}

	void weigh(int profileId, double kg, String time) {
		JsonObject r = new JsonObject();
		r.addProperty("weight", kg);
		r.addProperty("weigh_time", time);
		server.records(profileId, "weight").add(r);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Launches the activity an intent names. */
	static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks a row of the drop-down menu the header's more button opened. */
	void menu(Activity act, int headerMore, int item) {
		act.findViewById(headerMore).performClick();
		// The drop-down is looked up as the application's latest popup window.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	/** The last request of that path the server answered. */
	ApiServer.Req last(String path) {
		ApiServer.Req found = null;
		for (ApiServer.Req r : server.log) {
			// Later matches overwrite earlier ones, so the last wins. The result is null when no
			// request had that path.
			found = r.path.equals(path) ? r : found;
		}
		return found;
	}

	/** How many requests of that path the server answered. */
	int requests(String path) {
		int n = 0;
		for (ApiServer.Req r : server.log) {
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}
}
