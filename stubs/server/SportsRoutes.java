package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoints of sports, sleep and the step counter. Steps and sleep are the uploads kept as the
 * shared records "sport" and "sleep" (the request's fields, the last upload of a day wins); the
 * step targets are kept here, per profile and day (a target holds from its day on).
 */
class SportsRoutes extends ApiServer.Module {

	/** Step targets: profile id → day (yyyy-MM-dd) → steps. */
	final Map<Integer, TreeMap<String, Integer>> targets = new HashMap<Integer, TreeMap<String, Integer>>();

	SportsRoutes(final ApiServer server) {
		super(server);
		server.route("v1/sport/upload", true, req -> {
			server.records(req.account.profileId, "sport").add(fields(req));
			return ApiServer.statusData(1);
		});
		server.route("v1/sleep/upload", true, req -> {
			server.records(req.account.profileId, "sleep").add(fields(req));
			return ApiServer.statusData(1);
		});
		server.route("v1/sport/target", true, req -> {
			targetsOf(req.account.profileId).put(req.get("day"), Integer.parseInt(req.get("steps")));
			return ApiServer.statusData(1);
		});
		server.route("v1/sport/day", true, req -> {
			JsonObject d = new JsonObject();
			JsonObject r = lastOfDay(server.records(req.account.profileId, "sport"), req.get("day"));
			if (r != null) {
				d.addProperty("steps", String.valueOf((long) number(r, "step")));
				d.addProperty("distance", String.valueOf(number(r, "distance")));
				d.addProperty("calories", String.valueOf(number(r, "calories")));
			}
			Integer target = targetOf(req.account.profileId, req.get("day"));
			if (target != null) {
				d.addProperty("target", String.valueOf(target));
			}
			return ApiServer.ok(d);
		});
		server.route("v1/sleep/day", true, req -> {
			JsonObject d = new JsonObject();
			JsonObject r = lastOfDay(server.records(req.account.profileId, "sleep"), req.get("day"));
			if (r != null) {
				long duration = duration(r);
				long effect = (long) number(r, "effect_duration");
				d.addProperty("duration", duration);
				d.addProperty("effect_duration", effect);
				d.addProperty("quality", effect >= duration * 0.8 ? "1" : effect >= duration * 0.6 ? "2" : "3");
			}
			return ApiServer.ok(d);
		});
		server.route("v1/sport/month", true, req -> {
			int profileId = profileOf(req);
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonObject> e : daysOfMonth(server.records(profileId, "sport"), req.get("month")).entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("date_time", e.getKey());
				o.addProperty("steps", (int) number(e.getValue(), "step"));
				o.addProperty("calories", number(e.getValue(), "calories"));
				o.addProperty("distance", number(e.getValue(), "distance"));
				Integer target = targetOf(profileId, e.getKey());
				o.addProperty("target", target == null ? 0 : target);
				list.add(o);
			}
			return ApiServer.ok(list);
		});
		server.route("v1/sleep/month", true, req -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonObject> e : daysOfMonth(server.records(profileOf(req), "sleep"), req.get("month")).entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("date_time", e.getKey());
				o.addProperty("duration", duration(e.getValue()));
				o.addProperty("effect_duration", (long) number(e.getValue(), "effect_duration"));
				list.add(o);
			}
			return ApiServer.ok(list);
		});
		// The wearable's web login page (H5 is not rendered here): it binds the wearable named by
		// device_sn to the profile and answers the page the browser goes on to, success or fail.
		server.route("v1/device/auth2", true, req -> {
			JsonObject d = new JsonObject();
			boolean wearable = false;
			for (JsonElement e : server.data.getAsJsonObject("bp").getAsJsonArray("devices")) {
				JsonObject c = e.getAsJsonObject();
				wearable |= c.get("type").getAsInt() == 4 && c.get("device_sn").getAsString().equals(req.get("device_sn"));
			}
			if (wearable) {
				server.module(BloodPressureRoutes.class).bind(req.account.profileId, req.get("device_sn"), req.get("device_no"));
			}
			d.addProperty("location", wearable ? "/v1/device/success" : "/v1/device/fail");
			return ApiServer.ok(d);
		});
		server.route("v1/device/success", false, req -> ApiServer.reply(200, "绑定成功"));
		server.route("v1/sport/ranking", true, req -> ranking(req.get("type"), "sport"));
		server.route("v1/sleep/ranking", true, req -> ranking(req.get("type"), "sleep"));
	}

	/** The request's fields without the token, as one record. */
	private static JsonObject fields(ApiServer.Req req) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!"token".equals(e.getKey())) {
				r.addProperty(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	/** A family member's history when elder_profile_id is given, else the user's own. */
	private static int profileOf(ApiServer.Req req) {
		String elder = req.get("elder_profile_id");
		return elder == null || elder.length() == 0 ? req.account.profileId : Integer.parseInt(elder);
	}

	private TreeMap<String, Integer> targetsOf(int profileId) {
		TreeMap<String, Integer> t = targets.get(profileId);
		if (t == null) {
			t = new TreeMap<String, Integer>();
			targets.put(profileId, t);
		}
		return t;
	}

	/** The target set on that day or the latest before it; null when none was set. */
	private Integer targetOf(int profileId, String day) {
		Map.Entry<String, Integer> e = targetsOf(profileId).floorEntry(day);
		return e == null ? null : e.getValue();
	}

	private static String dayOf(JsonObject r) {
		String t = r.get("date_time").getAsString();
		return t.length() > 10 ? t.substring(0, 10) : t;
	}

	private static JsonObject lastOfDay(List<JsonObject> records, String day) {
		JsonObject last = null;
		for (JsonObject r : records) {
			if (dayOf(r).equals(day)) {
				last = r;
			}
		}
		return last;
	}

	/** The last record of each day of a month (yyyy-MM), by day. */
	private static TreeMap<String, JsonObject> daysOfMonth(List<JsonObject> records, String month) {
		TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>();
		for (JsonObject r : records) {
			if (dayOf(r).startsWith(month + "-")) {
				days.put(dayOf(r), r);
			}
		}
		return days;
	}

	/** Seconds from bedtime to waking (start_at and end_at are epoch milliseconds). */
	private static long duration(JsonObject r) {
		return ((long) number(r, "end_at") - (long) number(r, "start_at")) / 1000;
	}

	private static double number(JsonObject r, String name) {
		String v = r.has(name) ? r.get(name).getAsString() : "";
		return v.length() == 0 ? 0 : Double.parseDouble(v);
	}

	/**
	 * Every user's totals over this week (type 1, from Monday) or this month (type 2), largest
	 * first; users without records in the period are left out.
	 */
	private JsonObject ranking(String type, String kind) {
		Calendar c = Calendar.getInstance();
		if ("2".equals(type)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		}
		String from = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		String to = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (ApiServer.Account a : new ArrayList<ApiServer.Account>(server.accounts.values())) {
			TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>();
			for (JsonObject r : server.records(a.profileId, kind)) {
				if (dayOf(r).compareTo(from) >= 0 && dayOf(r).compareTo(to) <= 0) {
					days.put(dayOf(r), r);
				}
			}
			if (days.isEmpty()) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("profile_id", a.profileId);
			row.addProperty("nickname", a.info.has("nickname") ? a.info.get("nickname").getAsString() : a.name);
			row.addProperty("headpic", a.info.has("headpic") ? a.info.get("headpic").getAsString() : "");
			long first = 0;
			long second = 0;
			for (JsonObject r : days.values()) {
				first += "sport".equals(kind) ? (long) number(r, "step") : duration(r);
				second += (long) number(r, "sport".equals(kind) ? "distance" : "effect_duration");
			}
			row.addProperty("sport".equals(kind) ? "step" : "duration", first);
			row.addProperty("sport".equals(kind) ? "distance" : "effect_duration", second);
			rows.add(row);
		}
		final String by = "sport".equals(kind) ? "step" : "effect_duration";
		Collections.sort(rows, (x, y) -> Long.compare(y.get(by).getAsLong(), x.get(by).getAsLong()));
		JsonArray list = new JsonArray();
		for (JsonObject row : rows) {
			list.add(row);
		}
		return ApiServer.ok(list);
	}
}
