/*
 * Helpers for the blood-pressure tests on top of ServerTestCase: seeding readings in the server's
 * "bp" records, finding the last logged request to a path, and waiting for the next started
 * activity.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

import server.ApiServer;

/**
 * Blood-pressure tests: readings stored as v1/bpdata/upload stores them, the last request to a
 * path, the next activity a screen starts.
 */
public abstract class BPTestCase extends ServerTestCase {

	/**
	 * Appends a record with the same field names an upload stores, and returns the user so calls
	 * can chain.
	 */
	protected User reading(User u, int id, int high, int low, int rate, long time) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("high_press", high);
		r.addProperty("low_press", low);
		r.addProperty("heart_rate", rate);
		r.addProperty("measure_time", time);
		server.records(u.getProfile_id(), "bp").add(r);
		return u;
	}

	protected ApiServer.Req last(String path) {
		ApiServer.Req found = null;
		// Scans the whole log under the server's lock and keeps the latest match; returns null
		// when no request used the path.
		synchronized (server) {
			for (ApiServer.Req r : server.log) {
				found = r.path.equals(path) ? r : found;
			}
		}
		return found;
	}

	protected static Intent next(Activity act) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable; waitFor repeats
		// until an activity start is recorded.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		return next[0];
	}
}
