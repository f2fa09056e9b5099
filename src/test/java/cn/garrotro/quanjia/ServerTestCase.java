package cn.garrotro.quanjia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * Runs each test with the replacement API server started and the proxy pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer().start();
	}

	/** Stops the server once the test's own requests have settled, so none reaches the next test's. */
	@After
	public void stopServer() throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		int seen = -1;
		while (seen != server.log.size() && System.currentTimeMillis() < end) {
			seen = server.log.size();
			Thread.sleep(300);
		}
		server.stop();
	}

	protected AppContext app() {
		return AppContext.getAppContext();
	}

	/** POSTs a form to the server as a client would, answering the reply. */
	protected static JsonObject post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.URL_API_HOST + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Drags the list up from its last row, as a finger does to load the next page. */
	protected static void dragUp(ListView list) throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		int y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - 600, 0));
	}

	/** Points the app's requests at a port where nothing answers, as when the network fails. */
	protected static void cutNetwork() {
		System.setProperty("http.proxyPort", "1");
	}

	/** Registers an account on the server, logs it in there and keeps the login in the app. */
	protected User loginAs(String name) {
		ApiServer.Account account = server.register(name, "secret1");
		User user = new User();
		user.setAccount_name(name);
		user.setProfile_id(account.profileId);
		user.setToken(server.login(account));
		user.setLevel("1");
		app().saveLoginInfo(user);
		return user;
	}

	/** Runs the main looper, its clock moving on, until the condition holds (ten seconds at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
