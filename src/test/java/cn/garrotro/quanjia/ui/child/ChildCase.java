package cn.garrotro.quanjia.ui.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;

import server.ApiServer;
import server.ElderCareRoutes;

/** Helpers of the child tests: a followed child account, the screens it opens. */
abstract class ChildCase extends ServerTestCase {

	User user;
	ApiServer.Account kid;

	/**
	 * Logs in "mum" (once) and has her follow a new child account (relation_type 2) of that age
	 * (0: profile not complete); answers the relations row as the app reads it.
	 */
	ChildUser followChild(String name, String relation, int age) {
		if (user == null) {
			user = loginAs("mum");
		}
		kid = server.register(name, "kidpass");
		if (age > 0) {
			Calendar birth = Calendar.getInstance();
			birth.add(Calendar.YEAR, -age);
			kid.info.addProperty("birth", new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()));
		}
		JsonObject r = server.module(ElderCareRoutes.class).addRelation(user.getProfile_id(), kid.profileId, 2, relation);
		JsonObject o = new JsonObject();
		o.add("relation_id", r.get("relation_id"));
		o.addProperty("be_followed_user", kid.profileId);
		o.addProperty("relation_name", relation);
		o.addProperty("nickname", name);
		o.addProperty("age", age);
		return new Gson().fromJson(o, ChildUser.class);
	}

	static <T extends Activity> T launch(Class<T> type, ChildUser child) {
		return Robolectric.buildActivity(type, new Intent().putExtra("child", child)).setup().get();
	}

	/** Launches the screen the activity started last, asserting its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from, type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the activity started last, asserting its class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent + ", not " + type.getName());
		}
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
