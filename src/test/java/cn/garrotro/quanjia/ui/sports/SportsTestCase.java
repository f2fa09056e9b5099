package cn.garrotro.quanjia.ui.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.adapter.sports.SleepVpAdapter;
import cn.garrotro.quanjia.adapter.sports.SportsVpHelper;
import cn.garrotro.quanjia.ui.AppMain;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;

import server.ApiServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * What the sports tests share: the home tile that opens sports and sleep, days, pages and uploads.
 */
abstract class SportsTestCase extends ServerTestCase {

	@Before
	public void resetStatics() {
		// The app keeps these in static fields, which outlive one test.
		SportsVpHelper.target = 10000;
		// Both bind flags are cleared so no test starts with a step source bound.
		StepFromFitbit.isBind = StepFromMisfit.isBind = false;
		// The picker screen stores itself here; clearing it stops pickTime from pressing a button
		// left over from an earlier test.
		ActDatePicker.act = null;
	}

	/** The day n days back from today, yyyy-MM-dd. */
	static String day(int back) {
		Calendar c = Calendar.getInstance();
		// Counts from the device clock. Going back across a month start rolls into the month
		// before.
		c.add(Calendar.DAY_OF_MONTH, -back);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Opens the home tab and taps its "运动与睡眠" tile (the tile the first run puts on it). */
	ActSportsAndSleep openFromHome() throws Exception {
		// commit() writes synchronously, so AppMain already reads this one tile while it is set
		// up.
		app().getSharedPreferences("IndexPageCoutom", 0).edit().putString("code_0", "运动与睡眠").putString("img_0", "6").putInt("size", 1).commit();
		Activity home = Robolectric.buildActivity(AppMain.class).setup().get();
		View label = find(home.findViewById(R.id.mygridview), "运动与睡眠");
		((View) label.getParent().getParent()).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		ActSportsAndSleep act = Robolectric.buildActivity(ActSportsAndSleep.class, next).setup().get();
		// Returns only once today's data has been requested, so every test starts from a loaded
		// first page.
		waitFor(() -> asked("v1/sport/day", "day", day(0)));
		return act;
	}

	/** The last request to that path, or null. */
	ApiServer.Req last(String path) {
		// The log is read under the server's lock so a request arriving meanwhile cannot disturb
		// the scan.
		synchronized (server) {
			// Scanning from the end makes the newest matching request win.
			for (int i = server.log.size() - 1; i >= 0; i--) {
				if (server.log.get(i).path.equals(path)) {
					return server.log.get(i);
				}
			}
		}
		return null;
	}

	/** Whether the last request to that path asked for that day (or month). */
	boolean asked(String path, String name, String value) {
		ApiServer.Req r = last(path);
		// False when nothing was sent to that path yet.
		return r != null && value.equals(r.get(name));
	}

	/**
	 * Depth-first, returning the first match in child order, or null when no text matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A text of the sport page that is n days back. */
	static String sportText(ActSportsAndSleep act, int back, int id) {
		FgSport fg = (FgSport) act.getSupportFragmentManager().findFragmentByTag("sport");
		return ((TextView) fg.adapter.mViews.get(FgSport.FIRST_PAGE_POSITION - back).get(id)).getText().toString();
	}

	/** A text of the sleep page that is n days back. */
	static String sleepText(ActSportsAndSleep act, int back, int id) {
		FgSleep fg = (FgSleep) act.getSupportFragmentManager().findFragmentByTag("sleep");
		SleepVpAdapter adapter = (SleepVpAdapter) fg.viewDelegate.vp_everyDay.getAdapter();
		return ((TextView) adapter.mViews.get(FgSleep.FIRST_PAGE_POSITION - back).get(id)).getText().toString();
	}

	/** Taps the header's menu button and then the menu's item. */
	static void menu(Activity act, int item) {
		act.findViewById(R.id.header_right_btn).performClick();
		// The menu is a popup window, so its items are found through the latest popup.
		shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A steps record as the app uploads it. */
	void sport(int profileId, String day, int steps, String distance, String calories) {
		JsonObject r = new JsonObject();
		r.addProperty("date_time", day);
		r.addProperty("step", String.valueOf(steps));
		r.addProperty("distance", distance);
		r.addProperty("calories", calories);
		server.records(profileId, "sport").add(r);
	}

	/** A sleep record as the app uploads it (times from 22:00 the day before). */
	void sleep(int profileId, String day, int hours, int effectHours) throws Exception {
		// For day D the start is 22:00 on D − 1. Eight hours then end at 06:00 on D.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 22:00").getTime() - 86400000L;
		JsonObject r = new JsonObject();
		r.addProperty("date_time", day);
		r.addProperty("start_at", String.valueOf(start));
		r.addProperty("end_at", String.valueOf(start + hours * 3600000L));
		// Effective time is in seconds, so 7 hours is 25200.
		r.addProperty("effect_duration", String.valueOf(effectHours * 3600));
		server.records(profileId, "sleep").add(r);
	}
}
