package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of blood glucose. Each reading is kept in server.records(profileId, "bg") as
 * {id, value, period (1..7, 0 = not yet chosen), measure_time (ms), device_sn, device_no,
 * upload_type (1 = from a meter), level (-2..4), state (0 normal, 1 abnormal)}. Levels come from the
 * bands in data.json "bg" (normal 4.4-6.1 before a meal, 4.4-8.0 after one, as the app's charts draw).
 */
class BloodGlucoseRoutes extends ApiServer.Module {

	private static final long DAY = 24L * 3600 * 1000;
	private int nextId = 1;

	BloodGlucoseRoutes(final ApiServer server) {
		super(server);
		server.route("v1/bg/homestate", true, req -> {
			// Like blood pressure's home state: 1 with a reading or a bound glucose meter (type 2).
			boolean meter = false;
			for (JsonElement e : server.data.getAsJsonObject("bp").getAsJsonArray("devices")) {
				JsonObject c = e.getAsJsonObject();
				meter |= c.get("type").getAsInt() == 2 && server.module(BloodPressureRoutes.class)
						.bound(Integer.parseInt(req.get("profile_id"))).containsKey(c.get("device_sn").getAsString());
			}
			JsonObject d = new JsonObject();
			d.addProperty("state", meter || !readings(req).isEmpty() ? 1 : 0);
			return ApiServer.ok(d);
		});
		server.route("v1/bg/upload", true, req -> {
			double value;
			long time;
			try {
				value = Double.parseDouble(req.get("glucose_value"));
				time = Long.parseLong(req.get("measure_time"));
			} catch (RuntimeException e) {
				return ApiServer.statusData(0);
			}
			String deviceNo = req.get("device_no") == null ? "-1" : req.get("device_no");
			JsonObject r = new JsonObject();
			r.addProperty("id", nextId++);
			r.addProperty("value", value);
			r.addProperty("measure_time", time);
			r.addProperty("device_sn", req.get("device_sn"));
			r.addProperty("device_no", deviceNo);
			r.addProperty("upload_type", "-1".equals(deviceNo) ? 0 : 1);
			setPeriod(r, req.get("part_of_day") == null ? 0 : Integer.parseInt(req.get("part_of_day")));
			readings(req).add(r);
			return ApiServer.statusData(1);
		});
		server.route("v1/bg/updatepreiod", true, req -> {
			JsonObject found = null;
			for (JsonObject r : readings(req)) {
				if (r.get("period").getAsInt() == 0 && r.get("device_no").getAsString().equals(req.get("device_no"))) {
					found = r;
				}
			}
			if (found != null) {
				setPeriod(found, Integer.parseInt(req.get("period")));
			}
			return ApiServer.statusData(found == null ? 0 : 1);
		});
		server.route("v1/bg/history", true, req -> {
			String period = req.get("period");
			int days = "week".equals(period) ? 7 : "month".equals(period) ? 30 : 90;
			long from = dayStart(System.currentTimeMillis()) - (days - 1) * DAY;
			JsonArray list = new JsonArray();
			for (JsonObject r : readings(req)) {
				if (r.get("measure_time").getAsLong() >= from) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"id", "value", "period", "measure_time", "state"}) {
						o.add(k, r.get(k));
					}
					list.add(o);
				}
			}
			return ApiServer.ok(list);
		});
		server.route("v1/bg/singlereport", true, req -> {
			int profileId = Integer.parseInt(req.get("profile_id"));
			List<JsonObject> list = readings(req);
			JsonObject reading = null;
			String id = req.get("id");
			if (id != null && id.length() > 0 && !"null".equals(id)) {
				// A reading id names one reading, whoever's it is (a family member's history opens it too).
				for (Map.Entry<String, List<JsonObject>> e : server.records.entrySet()) {
					for (JsonObject r : e.getValue()) {
						if (e.getKey().endsWith("/bg") && id.equals(r.get("id").getAsString())) {
							reading = r;
							profileId = Integer.parseInt(e.getKey().substring(0, e.getKey().indexOf('/')));
							list = e.getValue();
						}
					}
				}
			} else {
				String day = req.get("day");
				for (JsonObject r : list) {
					if (day(r.get("measure_time").getAsLong()).equals(day)
							&& (reading == null || r.get("measure_time").getAsLong() >= reading.get("measure_time").getAsLong())) {
						reading = r;
					}
				}
			}
			return ApiServer.ok(report(profileId, list, reading, req.get("day")));
		});
	}

	private List<JsonObject> readings(ApiServer.Req req) {
		return server.records(Integer.parseInt(req.get("profile_id")), "bg");
	}

	private JsonObject bg() {
		return server.data.getAsJsonObject("bg");
	}

	/** Sets the meal period and the level it gives the value (after a meal: periods 2, 4, 6). */
	private void setPeriod(JsonObject r, int period) {
		r.addProperty("period", period);
		JsonArray bands = bg().getAsJsonObject("bands").getAsJsonArray(period % 2 == 0 && period > 0 ? "after" : "before");
		double v = r.get("value").getAsDouble();
		int level = 4;
		for (int i = 0; i < bands.size(); i++) {
			double edge = bands.get(i).getAsDouble();
			if (i < 2 ? v < edge : v <= edge) {
				level = i - 2;
				break;
			}
		}
		r.addProperty("level", level);
		r.addProperty("state", level == 0 ? 0 : 1);
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static long dayStart(long time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day(time)).getTime();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The report of one reading: its level and advice, the week up to its day (counts and average),
	 * how often that day was measured against the advised count, the owner's weight against the
	 * weight the height advises, and the day's steps. With no reading, today_flag 0 and the week.
	 */
	private JsonObject report(int profileId, List<JsonObject> list, JsonObject reading, String day) {
		JsonObject bg = bg();
		JsonObject d = new JsonObject();
		long end = reading != null ? reading.get("measure_time").getAsLong() : parseDay(day);
		long weekFrom = dayStart(end) - 6 * DAY;
		long dayTo = dayStart(end) + DAY;
		int week = 0, high = 0, low = 0, normal = 0, today = 0;
		double sum = 0;
		for (JsonObject r : list) {
			long t = r.get("measure_time").getAsLong();
			if (t >= weekFrom && t < dayTo) {
				week++;
				sum += r.get("value").getAsDouble();
				int level = r.get("level").getAsInt();
				if (level > 0) {
					high++;
				} else if (level < 0) {
					low++;
				} else {
					normal++;
				}
				if (t >= dayStart(end)) {
					today++;
				}
			}
		}
		d.addProperty("today_flag", reading == null ? 0 : 1);
		d.addProperty("week_times", week);
		d.addProperty("avg_value", week == 0 ? "" : String.format("%.1f", sum / week));
		d.addProperty("high_times", high);
		d.addProperty("low_times", low);
		d.addProperty("normal_times", normal);
		if (reading == null) {
			return d;
		}
		int level = reading.get("level").getAsInt();
		int adviseTimes = bg.getAsJsonArray("advise_times").get(level + 2).getAsInt();
		for (String k : new String[] {"id", "value", "period", "measure_time", "level", "upload_type"}) {
			d.add(k, reading.get(k));
		}
		d.addProperty("explain", bg.getAsJsonArray("explain").get(level + 2).getAsString());
		d.addProperty("risk_assess", bg.getAsJsonArray("risk").get(level + 2).getAsString());
		d.addProperty("meal_advise", bg.getAsJsonArray("meal").get(Integer.signum(level) + 1).getAsString());
		d.addProperty("duration_times", today);
		d.addProperty("advise_times", adviseTimes);
		d.addProperty("duration_times_tip", "当天已测" + today + "次，建议每天测" + adviseTimes + "次");
		int steps = 0;
		// the step counter's uploads of that day (sports' "sport" records: date_time, step; the last one wins)
		for (JsonObject s : server.records(profileId, "sport")) {
			if (s.has("step") && s.has("date_time") && s.get("date_time").getAsString().startsWith(day(end))) {
				steps = (int) s.get("step").getAsDouble();
			}
		}
		int sportStep = bg.get("sport_step").getAsInt();
		d.addProperty("step", steps);
		d.addProperty("sport_step", sportStep);
		d.addProperty("sport_tip", steps >= sportStep ? "当天运动已达标" : "当天还差" + (sportStep - steps) + "步");
		JsonObject info = null;
		for (ApiServer.Account a : server.accounts.values()) {
			if (a.profileId == profileId) {
				info = a.info;
			}
		}
		List<JsonObject> weights = server.records(profileId, "weight");
		JsonElement weight = !weights.isEmpty() ? weights.get(weights.size() - 1).get("weight")
				: info != null ? info.get("weight") : null;
		JsonElement height = info != null ? info.get("height") : null;
		d.addProperty("weight", weight == null ? 0 : Math.round(weight.getAsDouble()));
		if (height != null && height.getAsDouble() > 0) {
			double m = height.getAsDouble() / 100;
			long lo = Math.round(18.5 * m * m), hi = Math.round(24 * m * m);
			d.addProperty("advice_weight", lo + "," + hi);
			if (weight != null) {
				double w = weight.getAsDouble();
				d.addProperty("weight_tip", w < lo ? "体重偏轻" : w > hi ? "体重超出建议范围" : "体重在建议范围内");
			}
		}
		return d;
	}

	private static long parseDay(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}
}
