/*
 * Base for the elder-care tests: logs in a son, registers his mother on the test server, binds her
 * device, and opens her member page the way a user reaches it. family() must run before bind() or
 * member(), because those use me and mum. The static helpers follow started intents into new
 * activities, read texts and toasts, and count logged requests.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.ElderCareRoutes;

/** A son logged in who follows his mother; the screens are reached as the user reaches them. */
abstract class ElderCareCase extends ServerTestCase {

	/**
	 * Both fields are set by family() and stay null until it runs.
	 */
	protected User me;
	protected ApiServer.Account mum;

	/** Logs in as "son" and registers his mother (王阿姨, password mumpass). */
	protected void family(boolean following) {
		me = loginAs("son");
		mum = server.register("mum", "mumpass");
		mum.info.addProperty("nickname", "王阿姨");
		mum.info.addProperty("mobile", "13800000001");
		// Relation type 1, labelled 妈妈; without it the son does not follow his mother.
		if (following) {
			routes().addRelation(me.getProfile_id(), mum.profileId, 1, "妈妈");
		}
	}

	protected ElderCareRoutes routes() {
		return server.module(ElderCareRoutes.class);
	}

	/** Binds the elder device EB860001 (data.json eldercare.devices) to mum. */
	protected void bind() {
		JsonObject b = new JsonObject();
		b.addProperty("device_no", "EB860001");
		b.addProperty("device_sn", "EB2016");
		// Bound three days before now.
		b.addProperty("bind_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		// Keyed by mum's profile id, so a later put replaces this binding.
		routes().bindings.put(mum.profileId, b);
	}

	/** The member page of mum, opened from the family list. */
	protected FamilyItemActivity member() throws Exception {
		OldMainActivity main = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_family_list);
		// Waits for more than one row, then opens row 0, which the tests expect to be mum.
		waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		FamilyItemActivity item = next(main, FamilyItemActivity.class);
		// Waits until the pager has its adapter, so page lookups find views.
		waitFor(() -> ((android.support.v4.view.ViewPager) item.findViewById(R.id.family_viewpager)).getAdapter() != null);
		return item;
	}

	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = started(from);
		// Fails unless the started activity is the expected class, then builds it from that intent
		// through setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent started(Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		// Searching from the decor view also finds views outside the content layout.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected int requests(String path) {
		// Counts matching paths under the server's lock; returns 0 when the path was never
		// requested.
		synchronized (server) {
			int n = 0;
			for (ApiServer.Req r : server.log) {
				n += r.path.equals(path) ? 1 : 0;
			}
			return n;
		}
	}
}
