package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of blood pressure: home state, readings (upload, day report, history, period reports)
 * and guides; and the device endpoints (list, bind, unbind, status) that blood pressure (type 1),
 * glucose (type 2) and sports wearables (type 4) share. The bindable devices come from data.json
 * "bp".devices. Readings are kept in server.records(profile, "bp") as {id, high_press, low_press,
 * heart_rate, measure_time (ms), device_sn, device_no, bloodpress_level}.
 */
public class BloodPressureRoutes extends ApiServer.Module {

	static final long DAY = 24 * 3600 * 1000L;
	/** Bound devices of each profile, by device_sn: {device_sn, device_no, status "1"|"0", bind_time ms}. */
	final Map<Integer, Map<String, JsonObject>> bindings = new HashMap<Integer, Map<String, JsonObject>>();
	/** Custom reports each profile asked for: {type 3, start_time, end_time} in seconds. */
	final Map<Integer, List<JsonObject>> customReports = new HashMap<Integer, List<JsonObject>>();
	private final JsonObject bp;
	private int nextId = 1;

	BloodPressureRoutes(final ApiServer server) {
		super(server);
		bp = server.data.getAsJsonObject("bp");
		server.route("v1/bpdata/homestate", true, req -> {
			int pid = profile(req);
			boolean device = false;
			for (String sn : bound(pid).keySet()) {
				device |= catalogue(sn).get("type").getAsInt() == 1;
			}
			JsonObject d = new JsonObject();
			d.addProperty("state", device || !readings(pid).isEmpty() ? 1 : 0);
			return ApiServer.ok(d);
		});
		server.route("v1/device/list", false, req -> {
			int pid = profile(req);
			int type = req.get("type") == null ? 1 : Integer.parseInt(req.get("type"));
			JsonArray list = new JsonArray();
			for (JsonElement e : bp.getAsJsonArray("devices")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("type").getAsInt() == type) {
					list.add(deviceRow(c, bound(pid).get(c.get("device_sn").getAsString())));
				}
			}
			return ApiServer.ok(list);
		});
		server.route("v1/device/bind", true, req -> {
			int pid = profile(req);
			String sn = req.get("device_sn");
			String no = req.get("device_no");
			if (sn == null || catalogue(sn) == null || no == null || no.trim().isEmpty()) {
				return ApiServer.statusData(0);
			}
			for (Map.Entry<Integer, Map<String, JsonObject>> e : bindings.entrySet()) {
				JsonObject b = e.getValue().get(sn);
				if (e.getKey() != pid && b != null && b.get("device_no").getAsString().equals(no)) {
					return ApiServer.statusData(2);
				}
			}
			bind(pid, sn, no);
			return ApiServer.statusData(1);
		});
		server.route("v1/device/unbind", true, req -> {
			Map<String, JsonObject> mine = bound(profile(req));
			for (JsonObject b : mine.values()) {
				if (b.get("device_no").getAsString().equals(req.get("device_no"))) {
					mine.remove(b.get("device_sn").getAsString());
					return ApiServer.statusData(1);
				}
			}
			return ApiServer.statusData(0);
		});
		server.route("v1/device/status", true, req -> {
			Map<String, JsonObject> mine = bound(profile(req));
			JsonObject b = req.get("device_sn") == null ? null : mine.get(req.get("device_sn"));
			String status = req.get("status");
			if ("4".equals(req.get("type")) && ("0".equals(status) || b != null && "1".equals(status))) {
				// Wearables pick the step source: 1 makes the named one it and the others not, 0 none.
				for (Map.Entry<String, JsonObject> e : mine.entrySet()) {
					if (catalogue(e.getKey()).get("type").getAsInt() == 4) {
						e.getValue().addProperty("status", e.getValue() == b && "1".equals(status) ? "1" : "0");
					}
				}
				return ApiServer.statusData(1);
			}
			if (b == null || !("1".equals(req.get("status")) || "0".equals(req.get("status")))) {
				return ApiServer.statusData(0);
			}
			b.addProperty("status", req.get("status"));
			return ApiServer.statusData(1);
		});
		server.route("v1/bpdata/upload", true, req -> {
			JsonObject r = new JsonObject();
			try {
				int high = Integer.parseInt(req.get("high_press"));
				int low = Integer.parseInt(req.get("low_press"));
				r.addProperty("id", nextId++);
				r.addProperty("high_press", high);
				r.addProperty("low_press", low);
				r.addProperty("heart_rate", Integer.parseInt(req.get("heart_rate")));
				r.addProperty("measure_time", Long.parseLong(req.get("measure_time")));
				r.addProperty("bloodpress_level", level(high, low));
			} catch (NumberFormatException e) {
				return ApiServer.reply(400, "血压数据不完整");
			}
			r.addProperty("device_sn", req.get("device_sn"));
			r.addProperty("device_no", req.get("device_no"));
			server.records(req.account.profileId, "bp").add(r);
			return ApiServer.statusData(1);
		});
		server.route("v1/bpdata/singlereport", true, req -> {
			int pid = profile(req);
			List<JsonObject> all = readings(pid);
			JsonObject r = null;
			long day;
			if (req.get("id") != null) {
				for (JsonObject x : all) {
					if (x.get("id").getAsString().equals(req.get("id"))) {
						r = x;
					}
				}
				if (r == null) {
					return ApiServer.reply(400, "没有这条血压记录");
				}
				day = startOfDay(time(r));
			} else {
				day = parseDay(req.get("day"));
				if (day < 0) {
					return ApiServer.reply(400, "日期格式错误");
				}
				for (JsonObject x : range(all, day, day + DAY)) {
					r = x;
				}
			}
			JsonObject d = new JsonObject();
			List<JsonObject> week = range(all, day - 6 * DAY, day + DAY);
			int normal = 0;
			for (JsonObject x : week) {
				normal += isNormal(x) ? 1 : 0;
			}
			d.addProperty("today_flag", r == null ? "0" : "1");
			d.addProperty("bloodpressure_trend", trend(week));
			d.addProperty("nearweek_normal_times", normal + "");
			d.addProperty("nearweek_abnormal_times", (week.size() - normal) + "");
			d.addProperty("nearweek_total_count", week.size() + "");
			if (r != null) {
				reading(d, r, pid, range(all, day, day + DAY).size());
			}
			return ApiServer.ok(d);
		});
		server.route("v1/bpdata/history", true, req -> {
			String period = req.get("period");
			int days = "week".equals(period) ? 7 : "month".equals(period) ? 30 : "day".equals(period) ? 1 : 0;
			if (days == 0) {
				return ApiServer.reply(400, "period 只能是 week、month 或 day");
			}
			long today = startOfDay(System.currentTimeMillis());
			return ApiServer.ok(history(profile(req), today - (days - 1) * DAY, today + DAY));
		});
		server.route("v1/bpdata/date", true, req -> {
			long day = parseDay(req.get("date"));
			return day < 0 ? ApiServer.reply(400, "日期格式错误") : ApiServer.ok(history(profile(req), day, day + DAY));
		});
		server.route("v1/bpdata/alltime", true, req -> {
			JsonArray list = new JsonArray();
			String last = "";
			for (JsonObject r : readings(profile(req))) {
				String day = format("yyyy-MM-dd", time(r));
				if (!day.equals(last)) {
					JsonObject o = new JsonObject();
					o.addProperty("day", day);
					list.add(o);
					last = day;
				}
			}
			return ApiServer.ok(list);
		});
		server.route("v1/bpdata/report/list", true, req -> {
			int pid = profile(req);
			Map<String, JsonObject> list = new LinkedHashMap<String, JsonObject>();
			for (JsonObject r : readings(pid)) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(startOfDay(time(r)));
				c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
				long weekStart = c.getTimeInMillis();
				c.add(Calendar.DAY_OF_MONTH, 7);
				putReport(list, 1, weekStart, c.getTimeInMillis());
				c.setTimeInMillis(startOfDay(time(r)));
				c.set(Calendar.DAY_OF_MONTH, 1);
				long monthStart = c.getTimeInMillis();
				c.add(Calendar.MONTH, 1);
				putReport(list, 2, monthStart, c.getTimeInMillis());
			}
			List<JsonObject> sorted = new ArrayList<JsonObject>(list.values());
			sorted.addAll(custom(pid));
			Collections.sort(sorted, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					long d = b.get("end_time").getAsLong() - a.get("end_time").getAsLong();
					return d != 0 ? Long.signum(d) : a.get("type").getAsInt() - b.get("type").getAsInt();
				}
			});
			JsonArray out = new JsonArray();
			for (JsonObject o : sorted) {
				out.add(o);
			}
			return ApiServer.ok(out);
		});
		server.route("v1/bpdata/ceatereport", true, req -> {
			long start = Long.parseLong(req.get("start_time"));
			long end = Long.parseLong(req.get("end_time"));
			int pid = profile(req);
			if (start >= end || range(readings(pid), start * 1000, (end + 1) * 1000).isEmpty()) {
				return ApiServer.reply(400, "这段时间没有血压记录");
			}
			JsonObject o = new JsonObject();
			o.addProperty("type", 3);
			o.addProperty("start_time", start);
			o.addProperty("end_time", end);
			custom(pid).add(o);
			return ApiServer.statusData(1);
		});
		server.route("v1/bpdata/report", true, req -> {
			long start = Long.parseLong(req.get("start_time"));
			long end = Long.parseLong(req.get("end_time"));
			List<JsonObject> rs = range(readings(profile(req)), start * 1000, (end + 1) * 1000);
			return rs.isEmpty() ? ApiServer.reply(400, "这段时间没有血压记录") : ApiServer.ok(report(rs, start, end));
		});
		server.route("v1/bpdata/guide", true, req -> ApiServer.ok(bp.getAsJsonArray("guides")));
	}

	/** Binds a catalogue device to a profile, switched on (also for other modules' bind paths). */
	public JsonObject bind(int profileId, String deviceSn, String deviceNo) {
		JsonObject b = new JsonObject();
		b.addProperty("device_sn", deviceSn);
		b.addProperty("device_no", deviceNo);
		b.addProperty("status", "1");
		b.addProperty("bind_time", System.currentTimeMillis());
		bound(profileId).put(deviceSn, b);
		return b;
	}

	/** The devices a profile has bound, by device_sn (a live map). */
	public Map<String, JsonObject> bound(int profileId) {
		Map<String, JsonObject> m = bindings.get(profileId);
		if (m == null) {
			m = new LinkedHashMap<String, JsonObject>();
			bindings.put(profileId, m);
		}
		return m;
	}

	private List<JsonObject> custom(int profileId) {
		List<JsonObject> l = customReports.get(profileId);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			customReports.put(profileId, l);
		}
		return l;
	}

	private JsonObject catalogue(String deviceSn) {
		for (JsonElement e : bp.getAsJsonArray("devices")) {
			if (e.getAsJsonObject().get("device_sn").getAsString().equals(deviceSn)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A device list row: the catalogue entry with the profile's binding (b may be null). */
	private static JsonObject deviceRow(JsonObject c, JsonObject b) {
		JsonObject row = new JsonObject();
		for (String k : new String[] {"device_sn", "commodity_sn", "device_name", "device_code", "connect_type", "device_des"}) {
			row.add(k, c.get(k));
		}
		row.addProperty("bind_flag", b == null ? "0" : "1");
		row.addProperty("status", b == null ? "0" : b.get("status").getAsString());
		row.addProperty("device_no", b == null ? "" : b.get("device_no").getAsString());
		row.addProperty("phone_no", "");
		String validity = "", lastdays = "", validate = "1";
		if (b != null && c.has("valid_days")) {
			long end = b.get("bind_time").getAsLong() + c.get("valid_days").getAsLong() * DAY;
			long left = Math.floorDiv(end - System.currentTimeMillis(), DAY);
			validity = format("yyyy-MM-dd", end);
			lastdays = left + "";
			validate = left < 0 ? "-1" : left <= 30 ? "0" : "1";
		}
		row.addProperty("validity_date_sim", validity);
		row.addProperty("lastdays", lastdays);
		row.addProperty("validate_type", validate);
		return row;
	}

	/** The profile asked about: a family member's (love_id), else the logged-in one, else profile_id. */
	private static int profile(ApiServer.Req req) {
		String love = req.get("love_id");
		if (love != null && !love.isEmpty()) {
			return Integer.parseInt(love);
		}
		return req.account != null ? req.account.profileId : Integer.parseInt(req.get("profile_id"));
	}

	/** The profile's readings, oldest first. */
	private List<JsonObject> readings(int profileId) {
		List<JsonObject> list = new ArrayList<JsonObject>(server.records(profileId, "bp"));
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(time(a), time(b));
			}
		});
		return list;
	}

	private static List<JsonObject> range(List<JsonObject> all, long from, long to) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : all) {
			if (time(r) >= from && time(r) < to) {
				list.add(r);
			}
		}
		return list;
	}

	private static long time(JsonObject r) {
		return r.get("measure_time").getAsLong();
	}

	private static int high(JsonObject r) {
		return r.get("high_press").getAsInt();
	}

	private static int low(JsonObject r) {
		return r.get("low_press").getAsInt();
	}

	/** 1 low, 2 normal, 3 high normal, 4..6 mild, moderate, severe hypertension. */
	static int level(int high, int low) {
		int h = high >= 180 ? 6 : high >= 160 ? 5 : high >= 140 ? 4 : high >= 120 ? 3 : 2;
		int l = low >= 110 ? 6 : low >= 100 ? 5 : low >= 90 ? 4 : low >= 80 ? 3 : 2;
		int level = Math.max(h, l);
		return level == 2 && (high < 90 || low < 60) ? 1 : level;
	}

	/** Normal is 90-139 over 60-89, the range the app colours green. */
	private static boolean isNormal(JsonObject r) {
		int level = level(high(r), low(r));
		return level == 2 || level == 3;
	}

	/** "1" rising, "2" steady, "3" falling: mean systolic of the later half against the earlier half. */
	private static String trend(List<JsonObject> week) {
		if (week.size() < 2) {
			return "0";
		}
		int half = week.size() / 2;
		double first = 0, second = 0;
		for (int i = 0; i < week.size(); i++) {
			if (i < half) {
				first += high(week.get(i)) / (double) half;
			} else {
				second += high(week.get(i)) / (double) (week.size() - half);
			}
		}
		return second - first >= 5 ? "1" : first - second >= 5 ? "3" : "2";
	}

	/** The detail fields of one reading's report. */
	private void reading(JsonObject d, JsonObject r, int pid, int dayCount) {
		int level = level(high(r), low(r));
		JsonObject text = bp.getAsJsonArray("levels").get(level - 1).getAsJsonObject();
		JsonObject advice = bp.getAsJsonObject("advice");
		int rate = r.get("heart_rate").getAsInt();
		String day = format("yyyy-MM-dd", time(r));
		d.addProperty("id", r.get("id").getAsString());
		d.addProperty("measure_time", time(r) + "");
		d.addProperty("bloodpress_level", level + "");
		d.addProperty("heart_rate_level", rate < 60 ? "1" : rate > 100 ? "3" : "2");
		d.addProperty("high_press", high(r) + "");
		d.addProperty("low_press", low(r) + "");
		d.addProperty("heart_rate", rate + "");
		d.addProperty("press_dis", (high(r) - low(r)) + "");
		d.addProperty("tip", text.get("tip").getAsString());
		d.addProperty("advise_desc", text.get("advise").getAsString());
		long step = 0, sleep = 0;
		for (JsonObject s : server.records(pid, "sport")) {
			step += s.has("step") && s.has("date") && day.equals(s.get("date").getAsString()) ? s.get("step").getAsLong() : 0;
		}
		for (JsonObject s : server.records(pid, "sleep")) {
			sleep += s.has("effect_duration") && s.has("date") && day.equals(s.get("date").getAsString()) ? s.get("effect_duration").getAsLong() : 0;
		}
		d.addProperty("step", step + "");
		d.addProperty("advice_step", advice.get("step").getAsString());
		d.addProperty("sleep", String.format(Locale.US, "%.1f", sleep / 3600.0));
		d.addProperty("advice_sleep", advice.get("sleep").getAsString());
		String height = "", weight = "", advised = "0";
		for (ApiServer.Account a : server.accounts.values()) {
			if (a.profileId == pid) {
				height = a.info.has("height") ? a.info.get("height").getAsString() : "";
				weight = a.info.has("weight") ? a.info.get("weight").getAsString() : "";
			}
		}
		try {
			double m = Double.parseDouble(height) / 100;
			Double.parseDouble(weight);
			advised = m > 0 ? String.format(Locale.US, "%.1f,%.1f", 18.5 * m * m, 24 * m * m) : "0";
		} catch (NumberFormatException e) {
			advised = "0";
		}
		d.addProperty("height", height);
		d.addProperty("weight", weight);
		d.addProperty("advice_weight", advised);
		d.addProperty("m_times", dayCount + "");
		d.addProperty("advice_times", advice.get("times").getAsString());
	}

	/** data{sum{abnormal_times, normal_times, date_duration}, pressdata[]} of the readings in [from, to). */
	private JsonObject history(int pid, long from, long to) {
		JsonObject d = new JsonObject();
		JsonObject sum = new JsonObject();
		JsonArray press = new JsonArray();
		int normal = 0;
		List<JsonObject> rs = range(readings(pid), from, to);
		for (JsonObject r : rs) {
			normal += isNormal(r) ? 1 : 0;
			JsonObject o = new JsonObject();
			o.addProperty("id", r.get("id").getAsInt());
			o.addProperty("high_press", high(r));
			o.addProperty("low_press", low(r));
			o.addProperty("heart_rate", r.get("heart_rate").getAsInt());
			o.addProperty("measure_time", format("yyyy-MM-dd HH:mm:ss", time(r)));
			o.addProperty("bloodpress_level", level(high(r), low(r)));
			press.add(o);
		}
		String first = format("yyyy.MM.dd", from), last = format("yyyy.MM.dd", to - 1);
		sum.addProperty("abnormal_times", rs.size() - normal);
		sum.addProperty("normal_times", normal);
		sum.addProperty("date_duration", first.equals(last) ? first : first + "-" + last);
		d.add("sum", sum);
		d.add("pressdata", press);
		return d;
	}

	/** The period report the health-report screen draws, from the readings of the period. */
	private JsonObject report(List<JsonObject> rs, long start, long end) {
		int[] levels = new int[6], times = new int[6], count = new int[4];
		int[] sumHigh = new int[4], sumLow = new int[4];
		JsonObject maxHigh = rs.get(0), maxLow = rs.get(0), minHigh = rs.get(0), minLow = rs.get(0);
		JsonArray data = new JsonArray();
		int dis = 0;
		for (JsonObject r : rs) {
			levels[level(high(r), low(r)) - 1]++;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time(r));
			int h = c.get(Calendar.HOUR_OF_DAY);
			times[h >= 5 && h < 11 ? 0 : h < 14 && h >= 11 ? 1 : h >= 14 && h < 17 ? 2 : h >= 17 && h < 19 ? 3 : h >= 19 && h < 23 ? 4 : 5]++;
			for (int part : new int[] {h >= 5 && h < 11 ? 0 : h >= 11 && h < 19 ? 1 : 2, 3}) {
				count[part]++;
				sumHigh[part] += high(r);
				sumLow[part] += low(r);
			}
			maxHigh = high(r) > high(maxHigh) ? r : maxHigh;
			maxLow = low(r) > low(maxLow) ? r : maxLow;
			minHigh = high(r) < high(minHigh) ? r : minHigh;
			minLow = low(r) < low(minLow) ? r : minLow;
			dis += high(r) - low(r);
			data.add(high(r) + "_" + low(r) + "_" + time(r) / 1000);
		}
		int most = 0;
		for (int i = 1; i < 6; i++) {
			most = levels[i] >= levels[most] ? i : most;
		}
		JsonObject level = bp.getAsJsonArray("levels").get(most).getAsJsonObject();
		StringBuilder avgHigh = new StringBuilder(), avgLow = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			avgHigh.append(i > 0 ? "_" : "").append(count[i] == 0 ? 0 : sumHigh[i] / count[i]);
			avgLow.append(i > 0 ? "_" : "").append(count[i] == 0 ? 0 : sumLow[i] / count[i]);
		}
		int avgDis = dis / rs.size();
		JsonObject d = new JsonObject();
		d.addProperty("begin_time", start + "");
		d.addProperty("end_time", end + "");
		d.addProperty("level", level.get("name").getAsString());
		d.addProperty("level_desc", level.get("tip").getAsString());
		d.addProperty("measure_count", rs.size() + "");
		d.addProperty("high_low_distance_desc", "平均脉压差" + avgDis + "mmHg，"
				+ (avgDis >= 20 && avgDis <= 60 ? "在正常范围（20~60mmHg）内。" : "不在正常范围（20~60mmHg）内，请咨询医生。"));
		d.addProperty("level_count", join(levels));
		d.addProperty("measure_time_count", join(times));
		d.addProperty("avg_high", avgHigh.toString());
		d.addProperty("avg_low", avgLow.toString());
		d.addProperty("high_blood_high", high(maxHigh) + "_" + time(maxHigh) / 1000);
		d.addProperty("low_blood_high", low(maxLow) + "_" + time(maxLow) / 1000);
		d.addProperty("high_blood_low", high(minHigh) + "_" + time(minHigh) / 1000);
		d.addProperty("low_blood_low", low(minLow) + "_" + time(minLow) / 1000);
		d.addProperty("sum_avg_high", (sumHigh[3] / count[3]) + "");
		d.addProperty("sum_avg_low", (sumLow[3] / count[3]) + "");
		d.add("blood_pressure_data", data);
		return d;
	}

	private static void putReport(Map<String, JsonObject> list, int type, long from, long to) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("start_time", from / 1000);
		o.addProperty("end_time", to / 1000 - 1);
		list.put(type + "/" + from, o);
	}

	private static String join(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values) {
			sb.append(sb.length() > 0 ? "_" : "").append(v);
		}
		return sb.toString();
	}

	private static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Start of a "yyyy-MM-dd" day, or -1 when the text is no such date. */
	private static long parseDay(String day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return day == null || !day.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? -1 : f.parse(day).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(ms);
	}
}
