package cn.garrotro.quanjia.ui.registeringservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Moves through the registering screens as a user does: the next screen is the one the current
 * one started, launched with the intent it was given.
 */
public abstract class RegisteringTestCase extends ServerTestCase {

	/**
	 * Waits until the current screen starts another one, checks its class, and builds it from that
	 * same intent so its extras arrive.
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// followed only once. The array lets the lambda hand the intent out.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** The list inside a pull-to-refresh view, once the reply has filled it. */
	protected static ListView rows(Activity activity, int id) throws Exception {
		// An empty adapter counts as not loaded, so this helper never returns for a list expected
		// to stay empty.
		final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps a view as a user does: once laid out, it has a size to tap on. */
	protected static void tap(Activity activity, int id) {
		// Layout runs here. A view that is GONE or has no size fails the assert instead of taking
		// the click.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.findViewById(id);
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		view.performClick();
	}

	protected static void tap(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Asks for the next page, as a pull up at the end of the list does. */
	@SuppressWarnings("unchecked")
	protected static void pullUp(Activity activity, int id) throws Exception {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(id);
		// The private listener field is read, so renaming mRefreshListener breaks every paging
		// test.
		Field listener = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(view)).onPullUpToRefresh(view);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String pref(String key, Object defaultValue) {
		// String.valueOf turns numbers and strings alike into text, so tests compare them as
		// strings.
		return String.valueOf(SharedPreferencesUtils.getParam(AppContext.getAppContext(), key, defaultValue));
	}
}
