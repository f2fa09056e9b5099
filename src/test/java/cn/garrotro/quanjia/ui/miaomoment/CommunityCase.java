package cn.garrotro.quanjia.ui.miaomoment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import server.ApiServer;

/** Helpers of the community tests: screens started, the H5 page's WebView and its miaomore:// bridge. */
public abstract class CommunityCase extends ServerTestCase {

	/** The class name of the screen the activity started last (null when none). */
	public static String started(Activity activity) {
		// Pops the intent, so each started screen is reported once. Returns null when nothing was
		// started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Launches the screen the activity started last, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with the intent actually seen, including when none was started.
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName() + " (got " + next + ")");
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static WebView web(Activity activity) {
		// The page loads in the WebView wrapped by the pull-to-refresh container.
		return ((PullToRefreshWebView) activity.findViewById(R.id.refresh_parent)).getRefreshableView();
	}

	static String loaded(Activity activity) {
		// The last URL loaded, which includes javascript: calls the app makes into the page.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	static String cookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/** What the page does to call the app: it navigates to miaomore://method#json. */
	static void page(Activity activity, String method, String json) throws Exception {
		WebView web = web(activity);
		// The JSON is URL-encoded so its quotes and braces survive inside the fragment after '#'.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "miaomore://" + method + "#" + URLEncoder.encode(json, "UTF-8"));
	}

	/** The requests the server got on that path, oldest first. */
	public List<ApiServer.Req> requests(String path) {
		List<ApiServer.Req> out = new ArrayList<ApiServer.Req>();
		// Collected under the server's lock, so the caller iterates over a snapshot.
		synchronized (server) {
			for (ApiServer.Req r : server.log) {
				if (r.path.equals(path)) {
					out.add(r);
				}
			}
		}
		return out;
	}
}
