package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Endpoints of elder care, and the relations it shares with child care: who follows whom
 * (relation_type 1 elder, 2 child, as the request names it), search and invitations (handed to
 * MyCenterRoutes.addMessage), the elder device (EBAN) bound to a followed elder, its reminders
 * and payout card. What a bound device reports (positions, rest periods, alerts, reports,
 * bonuses) comes from data.json "eldercare".devices by device number; "day" in there counts days
 * from today (0 today, -1 yesterday) and "month" months from this one. The elder's health summary
 * is computed from the measurements other modules store in server.records.
 */
public class ElderCareRoutes extends ApiServer.Module {

	/** Who follows whom: {relation_id, follower, followed, relation_type, relation_name, relation_desc}. */
	public final List<JsonObject> relations = new ArrayList<JsonObject>();
	/** The device bound to each elder: {device_no, device_sn, bind_time (ms)}. */
	public final Map<Integer, JsonObject> bindings = new HashMap<Integer, JsonObject>();
	/** Reminders of each elder: {id, device_no, start_at, start_time, remind_type, repeat_type, content}. */
	public final Map<Integer, List<JsonObject>> reminders = new HashMap<Integer, List<JsonObject>>();
	/** The payout card of each device number: {id, card_no, card_name, bank_name, relative}. */
	public final Map<String, JsonObject> cards = new HashMap<String, JsonObject>();
	/** Reports a profile has read: "profile/device_no/report id". */
	final Set<String> read = new HashSet<String>();
	private int nextId = 1;

	interface ElderHandler {
		JsonObject handle(ApiServer.Req req, int elder, JsonObject device) throws Exception;
	}

	ElderCareRoutes(final ApiServer server) {
		super(server);
		server.route("v1/user/relations", true, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : relations) {
				if (r.get("follower").getAsInt() == req.account.profileId
						&& r.get("relation_type").getAsString().equals(req.get("relation_type"))) {
					list.add(row(r));
				}
			}
			return ApiServer.ok(list);
		});
		server.route("v1/user/follow", true, req -> {
			ApiServer.Account a = account(req.get("login_name"));
			String type = req.get("relation_type");
			if (a == null || a.password == null || !a.password.equals(req.get("login_token"))) {
				return ApiServer.reply(40001, "账号或密码错误");
			} else if (a == req.account) {
				return ApiServer.reply(40001, "不能关注自己");
			} else if (empty(req.get("relation_name"))) {
				return ApiServer.reply(40001, "请输入称呼");
			}
			for (JsonObject r : relations) {
				if (r.get("follower").getAsInt() == req.account.profileId && r.get("followed").getAsInt() == a.profileId
						&& r.get("relation_type").getAsString().equals(type)) {
					return ApiServer.reply(40001, "已经关注过了");
				}
			}
			addRelation(req.account.profileId, a.profileId, toInt(type, 1), req.get("relation_name"));
			return ApiServer.statusData(1);
		});
		server.route("v1/user/unfollow", true, req -> {
			JsonObject r = relationOf(req);
			if (r == null) {
				return ApiServer.reply(40001, "关系不存在");
			}
			relations.remove(r);
			return ApiServer.statusData(1);
		});
		server.route("v1/user/relationinfo", true, req -> {
			JsonObject r = relationOf(req);
			String value = req.get("value");
			String type = req.get("type");
			if (r == null) {
				return ApiServer.reply(40001, "关系不存在");
			} else if (!"1".equals(type) && !"2".equals(type)) {
				return ApiServer.reply(40001, "修改类型错误");
			} else if (empty(value) || ("1".equals(type) && value.length() > 15)) {
				return ApiServer.reply(40001, "1".equals(type) ? "称呼应为1到15个字" : "内容不能为空");
			}
			r.addProperty("1".equals(type) ? "relation_name" : "relation_desc", value);
			return flag(1, "修改成功");
		});
		server.route("v1/user/search", true, req -> {
			String key = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (ApiServer.Account a : server.accounts.values()) {
				if (a != req.account && key.length() > 0 && (key.equals(a.name) || key.equals(str(a.info, "mobile"))
						|| str(a.info, "nickname").contains(key))) {
					JsonObject u = new JsonObject();
					u.addProperty("profile_id", a.profileId);
					u.addProperty("nickname", nickname(a));
					u.addProperty("sex", toInt(str(a.info, "sex"), 0));
					u.addProperty("age", age(a));
					u.addProperty("headpic", str(a.info, "headpic"));
					found.add(u);
				}
			}
			JsonObject d = page(found, req);
			d.add("user_list", d.remove("data"));
			return ApiServer.ok(d);
		});
		server.route("v1/message/invite", true, req -> {
			ApiServer.Account to = byId(toInt(req.get("invite_id"), -1));
			int type = toInt(req.get("msg_type"), 0);
			if (to == null || to == req.account) {
				return ApiServer.reply(40001, "邀请的用户不存在");
			} else if (type != 100 && type != 103) {
				return ApiServer.reply(40001, "邀请类型错误");
			}
			JsonObject m = new JsonObject();
			m.addProperty("msg_type", type);
			m.addProperty("title", type == 100 ? "家人邀请" : "好友邀请");
			m.addProperty("content", nickname(req.account) + (type == 100 ? "邀请你成为家人" : "邀请你入住爱情公寓"));
			JsonObject extra = new JsonObject();
			extra.addProperty("invite_profile_id", req.account.profileId);
			m.add("extra", extra);
			server.module(MyCenterRoutes.class).addMessage(to.profileId, m);
			return ApiServer.statusData(1);
		});

		server.route("v1/device/follow/list", true, req -> {
			int elder = toInt(req.get("follow_profile_id"), -1);
			if (!follows(req.account.profileId, elder)) {
				return ApiServer.reply(40001, "没有关注这位家人");
			}
			JsonArray list = new JsonArray();
			if ("3".equals(req.get("type"))) {
				JsonObject d = mine().getAsJsonObject("device").deepCopy();
				JsonObject b = bindings.get(elder);
				d.addProperty("device_no", b == null ? "" : b.get("device_no").getAsString());
				d.addProperty("bind_time", b == null ? "" : b.get("bind_time").getAsString());
				list.add(d);
			}
			return ApiServer.ok(list);
		});
		server.route("v1/device/bind/follow", true, req -> {
			int elder = toInt(req.get("follow_profile_id"), -1);
			String no = req.get("device_no");
			if (!follows(req.account.profileId, elder)) {
				return ApiServer.reply(40001, "没有关注这位家人");
			} else if (no == null || !mine().getAsJsonObject("devices").has(no)) {
				return ApiServer.reply(40001, "无效的设备二维码");
			} else if (bindings.containsKey(elder)) {
				return ApiServer.reply(40001, "已绑定设备，请先解绑");
			}
			for (JsonObject b : bindings.values()) {
				if (b.get("device_no").getAsString().equals(no)) {
					return ApiServer.reply(40001, "该设备已被绑定");
				}
			}
			JsonObject b = new JsonObject();
			b.addProperty("device_no", no);
			b.addProperty("device_sn", req.get("device_sn"));
			b.addProperty("bind_time", System.currentTimeMillis());
			bindings.put(elder, b);
			return flag(1, "绑定成功");
		});
		server.route("v1/device/follow/unbind", true, req -> {
			int elder = toInt(req.get("follow_profile_id"), -1);
			JsonObject b = bindings.get(elder);
			if (!follows(req.account.profileId, elder) || b == null || !b.get("device_no").getAsString().equals(req.get("device_no"))) {
				return ApiServer.reply(40001, "设备未绑定");
			}
			bindings.remove(elder);
			return flag(1, "解绑成功");
		});

		server.route("v1/elder/health", true, req -> {
			int elder = toInt(req.get("elder_profile_id"), -1);
			if (!follows(req.account.profileId, elder)) {
				return ApiServer.reply(40001, "没有关注这位家人");
			}
			JsonObject d = new JsonObject();
			for (String kind : new String[] {"bp", "bg", "sport", "sleep", "weight"}) {
				int[] n = new int[3];
				for (int type : types(elder, kind)) {
					n[type]++;
				}
				JsonArray rows = new JsonArray();
				int total = n[0] + n[1] + n[2];
				for (int type = 0; total > 0 && type < 3; type++) {
					JsonObject o = new JsonObject();
					o.addProperty("type", type);
					o.addProperty("times", n[type]);
					o.addProperty("percent", (double) n[type] / total);
					rows.add(o);
				}
				d.add(kind, rows);
			}
			return ApiServer.ok(d);
		});
		elderRoute("v1/elder/behavior", (req, elder, device) -> {
			JsonObject d = new JsonObject();
			JsonObject last = latest(device);
			if (last != null) {
				d.addProperty("position", last.get("position").getAsString());
				d.addProperty("update_time", at(last));
			}
			long wear = 0;
			long sleep = 0;
			for (JsonObject r : onDay(device, "rest", -1)) {
				long seconds = (end(r) - at(r)) / 1000;
				wear += r.get("state").getAsInt() == 4 ? 0 : seconds;
				sleep += r.get("state").getAsInt() == 2 ? seconds : 0;
			}
			d.addProperty("yesterday_wear", wear);
			d.addProperty("yesterday_rest", wear == 0 ? "" : "睡眠" + sleep / 3600 + "小时" + sleep % 3600 / 60 + "分钟");
			String desc = "";
			for (JsonElement e : device.getAsJsonArray("reports")) {
				desc = e.getAsJsonObject().get("day").getAsInt() == -1 ? e.getAsJsonObject().get("content").getAsString() : desc;
			}
			d.addProperty("yesterday_desc", desc);
			int[] alerts = new int[3];
			for (JsonObject a : onDay(device, "alerts", 0)) {
				alerts[a.get("type").getAsInt()]++;
			}
			d.addProperty("inverted_times", alerts[1]);
			d.addProperty("manual_alarm_times", alerts[2]);
			return ApiServer.ok(d);
		});
		elderRoute("v1/elder/position", (req, elder, device) -> {
			JsonObject last = latest(device);
			return ApiServer.ok(last == null ? JsonNull.INSTANCE : point(last));
		});
		elderRoute("v1/elder/position/list", (req, elder, device) -> {
			List<JsonObject> day = new ArrayList<JsonObject>();
			for (JsonElement e : device.getAsJsonArray("positions")) {
				if (format("yyyy-MM-dd", at(e.getAsJsonObject())).equals(req.get("day"))) {
					day.add(e.getAsJsonObject());
				}
			}
			Collections.sort(day, (x, y) -> Long.compare(at(y), at(x)));
			JsonArray list = new JsonArray();
			for (JsonObject p : day) {
				list.add(point(p));
			}
			return ApiServer.ok(list);
		});
		elderRoute("v1/elder/report/list", (req, elder, device) -> {
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject r : reports(device, toInt(req.get("report_type"), 1))) {
				r.addProperty("is_look", read.contains(readKey(req, r)) ? 1 : 0);
				all.add(r);
			}
			return ApiServer.ok(page(all, req));
		});
		elderRoute("v1/elder/report/detail", (req, elder, device) -> {
			for (JsonObject r : reports(device, toInt(req.get("report_type"), 1))) {
				if (r.get("report_date").getAsString().equals(req.get("report_date"))) {
					read.add(readKey(req, r));
					r.addProperty("is_look", 1);
					return ApiServer.ok(r);
				}
			}
			return ApiServer.ok(JsonNull.INSTANCE);
		});
		elderRoute("v1/elder/alert/list", (req, elder, device) -> {
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : device.getAsJsonArray("alerts")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("alert_time", at(a));
				o.addProperty("alert_position", a.get("position").getAsString());
				o.addProperty("alert_type", mine().getAsJsonArray("alert_types").get(a.get("type").getAsInt()).getAsString());
				all.add(o);
			}
			Collections.sort(all, (x, y) -> Long.compare(y.get("alert_time").getAsLong(), x.get("alert_time").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonObject o : all) {
				list.add(o);
			}
			return ApiServer.ok(list);
		});
		elderRoute("v1/elder/rest/list", (req, elder, device) -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : device.getAsJsonArray("rest")) {
				JsonObject r = e.getAsJsonObject();
				if (format("yyyy-MM-dd", at(r)).equals(req.get("day"))) {
					JsonObject o = new JsonObject();
					o.addProperty("start_time", at(r));
					o.addProperty("end_time", end(r));
					o.addProperty("state", r.get("state").getAsInt());
					o.addProperty("statedetail", mine().getAsJsonArray("states").get(r.get("state").getAsInt()).getAsString());
					o.addProperty("duration", (end(r) - at(r)) / 1000);
					list.add(o);
				}
			}
			return ApiServer.ok(list);
		});
		elderRoute("v1/elder/bonus/list", (req, elder, device) -> ApiServer.ok(device.getAsJsonArray("bonuses")));
		elderRoute("v1/elder/card/info", (req, elder, device) -> {
			JsonObject card = cards.get(bindings.get(elder).get("device_no").getAsString());
			return ApiServer.ok(card == null ? new JsonObject() : card);
		});
		elderRoute("v1/elder/card/bind", (req, elder, device) -> {
			String no = bindings.get(elder).get("device_no").getAsString();
			JsonObject card = cards.get(no);
			String name = req.get("card_name");
			if (req.account.password == null || !req.account.password.equals(req.get("password"))) {
				return flag(0, "密码错误");
			} else if (empty(name) || name.length() > 30 || empty(req.get("bank_name")) || empty(req.get("relative"))) {
				return flag(0, "请填写完整的银行卡信息");
			} else if (req.get("card_no") == null || !req.get("card_no").trim().matches("\\d{16}|\\d{19}")) {
				return flag(0, "银行卡号错误");
			} else if (card != null && !card.get("id").getAsString().equals(req.get("id"))) {
				return flag(0, "已绑定银行卡");
			}
			String id = card == null ? String.valueOf(nextId++) : req.get("id");
			card = new JsonObject();
			card.addProperty("id", id);
			card.addProperty("card_no", req.get("card_no").trim());
			card.addProperty("card_name", name);
			card.addProperty("bank_name", req.get("bank_name"));
			card.addProperty("relative", req.get("relative"));
			cards.put(no, card);
			return flag(1, "绑定成功");
		});
		elderRoute("v1/elder/remind/list", (req, elder, device) -> {
			JsonArray list = new JsonArray();
			for (JsonObject r : remindersOf(elder)) {
				list.add(r);
			}
			return ApiServer.ok(list);
		});
		elderRoute("v1/elder/remind/add", (req, elder, device) -> {
			String wrong = remindError(req);
			if (wrong != null) {
				return flag(0, wrong);
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", nextId++);
			r.addProperty("device_no", req.get("device_no"));
			remindersOf(elder).add(remind(r, req));
			return flag(1, "添加成功");
		});
		elderRoute("v1/elder/remind/edit", (req, elder, device) -> {
			JsonObject r = reminder(elder, req.get("id"));
			String wrong = r == null ? "提醒不存在" : remindError(req);
			if (wrong != null) {
				return flag(0, wrong);
			}
			remind(r, req);
			return flag(1, "修改成功");
		});
		elderRoute("v1/elder/remind/delete", (req, elder, device) -> {
			JsonObject r = reminder(elder, req.get("id"));
			if (r == null) {
				return flag(0, "提醒不存在");
			}
			remindersOf(elder).remove(r);
			return flag(1, "删除成功");
		});
		// The goods of a product class (newsclass 100000: the elder device), for the order form.
		server.route("rest/v3_15/bloodPreService/getDevices", false, req -> {
			JsonObject o = ApiServer.reply(200, "ok");
			o.add("deviceList", "100000".equals(req.get("newsclass")) ? mine().getAsJsonArray("goods") : new JsonArray());
			return o;
		});
	}

	/**
	 * Adds a relation as v1/user/follow does (for other endpoints, e.g. an accepted invitation):
	 * follower follows followed with relation_type type; returns the stored relation.
	 */
	public JsonObject addRelation(int follower, int followed, int type, String name) {
		synchronized (server) {
			JsonObject r = new JsonObject();
			r.addProperty("relation_id", nextId++);
			r.addProperty("follower", follower);
			r.addProperty("followed", followed);
			r.addProperty("relation_type", type);
			r.addProperty("relation_name", name == null ? "" : name);
			r.addProperty("relation_desc", "");
			relations.add(r);
			return r;
		}
	}

	/**
	 * A route about a followed elder's device: the caller must follow elder_profile_id, the elder
	 * must have a device bound, and a device_no the request names must be that one.
	 */
	private void elderRoute(String path, ElderHandler h) {
		server.route(path, true, req -> {
			int elder = toInt(req.get("elder_profile_id"), -1);
			JsonObject b = bindings.get(elder);
			if (!follows(req.account.profileId, elder)) {
				return ApiServer.reply(40001, "没有关注这位家人");
			} else if (b == null || (req.get("device_no") != null && !b.get("device_no").getAsString().equals(req.get("device_no")))) {
				return ApiServer.reply(40001, "未绑定设备");
			}
			return h.handle(req, elder, mine().getAsJsonObject("devices").getAsJsonObject(b.get("device_no").getAsString()));
		});
	}

	private JsonObject mine() {
		return server.data.getAsJsonObject("eldercare");
	}

	/** The family-list row of a relation, with the followed user's profile and health score. */
	private JsonObject row(JsonObject r) {
		ApiServer.Account a = byId(r.get("followed").getAsInt());
		JsonObject o = new JsonObject();
		o.add("relation_id", r.get("relation_id"));
		o.add("be_followed_user", r.get("followed"));
		o.add("relation_name", r.get("relation_name"));
		o.add("relation_desc", r.get("relation_desc"));
		o.addProperty("nickname", nickname(a));
		o.addProperty("headpic", str(a.info, "headpic"));
		o.addProperty("mobile", str(a.info, "mobile"));
		o.addProperty("sex", toInt(str(a.info, "sex"), 0));
		o.addProperty("age", age(a));
		int good = 0;
		int total = 0;
		long lastTime = 0;
		for (String kind : new String[] {"bp", "bg", "sport", "sleep", "weight"}) {
			for (int type : types(a.profileId, kind)) {
				total++;
				// Normal blood pressure, glucose and weight, a step target reached, good sleep.
				good += type == 1 && !"sleep".equals(kind) || type == 0 && ("sport".equals(kind) || "sleep".equals(kind)) ? 1 : 0;
			}
			for (JsonObject rec : server.records(a.profileId, kind)) {
				lastTime = Math.max(lastTime, MyCenterRoutes.time(rec));
			}
		}
		o.addProperty("health_score", total == 0 ? 0 : Math.round(100f * good / total));
		o.addProperty("health_date", lastTime == 0 ? "" : format("yyyy-MM-dd", lastTime));
		return o;
	}

	/**
	 * The class of each of the elder's measurements of a kind (one per day for steps and sleep):
	 * 0 high / step target far exceeded (1.5 times) / good sleep / overweight (BMI 24 or more),
	 * 1 normal / target reached / fair sleep / normal weight, 2 low / target missed / poor sleep /
	 * underweight (BMI under 18.5). Sleep is good from 80% effective time, fair from 60%, as the
	 * sleep day endpoint rates it; weights count only when the elder's height is known.
	 */
	private List<Integer> types(int elder, String kind) {
		List<Integer> out = new ArrayList<Integer>();
		Map<String, JsonObject> days = new TreeMap<String, JsonObject>();
		for (JsonObject r : server.records(elder, kind)) {
			if ("sport".equals(kind) || "sleep".equals(kind)) {
				String t = str(r, "date_time");
				days.put(t.length() > 10 ? t.substring(0, 10) : t, r);
			} else if ("bp".equals(kind)) {
				int level = BloodPressureRoutes.level(r.get("high_press").getAsInt(), r.get("low_press").getAsInt());
				out.add(level >= 4 ? 0 : level == 1 ? 2 : 1);
			} else if ("bg".equals(kind)) {
				int level = r.get("level").getAsInt();
				out.add(level > 0 ? 0 : level < 0 ? 2 : 1);
			} else {
				double h = toDouble(str(byId(elder).info, "height")) / 100;
				double bmi = h > 0 ? r.get("weight").getAsDouble() / (h * h) : 0;
				if (bmi > 0) {
					out.add(bmi >= 24 ? 0 : bmi < 18.5 ? 2 : 1);
				}
			}
		}
		for (Map.Entry<String, JsonObject> e : days.entrySet()) {
			JsonObject r = e.getValue();
			if ("sport".equals(kind)) {
				Map.Entry<String, Integer> t = server.module(SportsRoutes.class).targets.containsKey(elder)
						? server.module(SportsRoutes.class).targets.get(elder).floorEntry(e.getKey()) : null;
				double target = t != null ? t.getValue() : mine().get("step_target").getAsInt();
				double steps = toDouble(str(r, "step"));
				out.add(steps >= target * 1.5 ? 0 : steps >= target ? 1 : 2);
			} else {
				double duration = (toDouble(str(r, "end_at")) - toDouble(str(r, "start_at"))) / 1000;
				double effect = toDouble(str(r, "effect_duration"));
				out.add(effect >= duration * 0.8 ? 0 : effect >= duration * 0.6 ? 1 : 2);
			}
		}
		return out;
	}

	/** The device's reports of a type, newest first, as the list shows them: {id, report_date, content}. */
	private List<JsonObject> reports(JsonObject device, int type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonArray all = device.getAsJsonArray(type == 2 ? "month_reports" : "reports");
		for (int i = 0; i < all.size(); i++) {
			JsonObject r = all.get(i).getAsJsonObject();
			Calendar c = Calendar.getInstance();
			if (type == 2) {
				c.add(Calendar.MONTH, r.get("month").getAsInt());
			} else {
				c.add(Calendar.DATE, r.get("day").getAsInt());
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", type * 1000 + i + 1);
			o.addProperty("report_date", new SimpleDateFormat(type == 2 ? "yyyy-MM" : "yyyy-MM-dd").format(c.getTime()));
			o.addProperty("content", r.get("content").getAsString());
			out.add(o);
		}
		Collections.sort(out, (x, y) -> y.get("report_date").getAsString().compareTo(x.get("report_date").getAsString()));
		return out;
	}

	private static String readKey(ApiServer.Req req, JsonObject report) {
		return req.account.profileId + "/" + req.get("elder_profile_id") + "/" + report.get("id").getAsString();
	}

	/** The last position reported up to today. */
	private static JsonObject latest(JsonObject device) {
		JsonObject last = null;
		for (JsonElement e : device.getAsJsonArray("positions")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("day").getAsInt() <= 0 && (last == null || at(p) > at(last))) {
				last = p;
			}
		}
		return last;
	}

	private static JsonObject point(JsonObject p) {
		JsonObject o = new JsonObject();
		o.add("latitude", p.get("latitude"));
		o.add("longitude", p.get("longitude"));
		o.add("position", p.get("position"));
		o.addProperty("date_time", at(p));
		return o;
	}

	private static List<JsonObject> onDay(JsonObject device, String key, int day) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : device.getAsJsonArray(key)) {
			if (e.getAsJsonObject().get("day").getAsInt() == day) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** Milliseconds of a report's "day" (from today) and "time" or "start" (HH:mm). */
	private static long at(JsonObject r) {
		return clock(r.get("day").getAsInt(), (r.has("time") ? r.get("time") : r.get("start")).getAsString());
	}

	private static long end(JsonObject r) {
		return clock(r.get("day").getAsInt(), r.get("end").getAsString());
	}

	private static long clock(int day, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private List<JsonObject> remindersOf(int elder) {
		List<JsonObject> l = reminders.get(elder);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			reminders.put(elder, l);
		}
		return l;
	}

	private JsonObject reminder(int elder, String id) {
		for (JsonObject r : remindersOf(elder)) {
			if (r.get("id").getAsString().equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** Why a reminder's fields are refused (remind_type 0..5, 0 with its own content; repeat_type 0..3), or null. */
	private static String remindError(ApiServer.Req req) {
		String at = req.get("start_at") + " " + req.get("start_time");
		int remind = toInt(req.get("remind_type"), -1);
		int repeat = toInt(req.get("repeat_type"), -1);
		if (!at.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
			return "提醒时间错误";
		} else if (remind < 0 || remind > 5 || repeat < 0 || repeat > 3) {
			return "提醒类型错误";
		} else if (remind == 0 && empty(req.get("content"))) {
			return "自定义内容不能为空";
		}
		return null;
	}

	private static JsonObject remind(JsonObject r, ApiServer.Req req) {
		for (String k : new String[] {"start_at", "start_time", "content"}) {
			r.addProperty(k, req.get(k) == null ? "" : req.get(k));
		}
		r.addProperty("remind_type", toInt(req.get("remind_type"), 0));
		r.addProperty("repeat_type", toInt(req.get("repeat_type"), 0));
		return r;
	}

	/** The caller's relation named by relation_id. */
	private JsonObject relationOf(ApiServer.Req req) {
		for (JsonObject r : relations) {
			if (r.get("relation_id").getAsString().equals(req.get("relation_id"))
					&& r.get("follower").getAsInt() == req.account.profileId) {
				return r;
			}
		}
		return null;
	}

	private boolean follows(int follower, int elder) {
		for (JsonObject r : relations) {
			if (r.get("follower").getAsInt() == follower && r.get("followed").getAsInt() == elder) {
				return true;
			}
		}
		return false;
	}

	/** The account whose login name, or else whose bound mobile, is login. */
	private ApiServer.Account account(String login) {
		ApiServer.Account a = login == null ? null : server.accounts.get(login);
		for (ApiServer.Account b : server.accounts.values()) {
			a = a == null && login != null && login.equals(str(b.info, "mobile")) ? b : a;
		}
		return a;
	}

	private ApiServer.Account byId(int profileId) {
		for (ApiServer.Account a : server.accounts.values()) {
			if (a.profileId == profileId) {
				return a;
			}
		}
		return null;
	}

	private static String nickname(ApiServer.Account a) {
		String n = str(a.info, "nickname");
		return n.length() > 0 ? n : a.name;
	}

	/** Whole years since info.birth (yyyy-MM-dd), 0 when unknown. */
	private static int age(ApiServer.Account a) {
		String birth = str(a.info, "birth");
		if (!birth.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return 0;
		}
		String today = format("yyyy-MM-dd", System.currentTimeMillis());
		int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
		return today.substring(5).compareTo(birth.substring(5, 10)) < 0 ? years - 1 : years;
	}

	/** A 200 reply with data.status flag and msg. */
	private static JsonObject flag(int flag, String msg) {
		JsonObject o = ApiServer.statusData(flag);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject page(List<JsonObject> all, ApiServer.Req req) {
		int no = Math.max(1, toInt(req.get("page_no"), 1));
		int size = Math.max(1, toInt(req.get("page_size"), 10));
		JsonArray items = new JsonArray();
		for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
			items.add(all.get(i));
		}
		JsonObject d = new JsonObject();
		d.addProperty("total", all.size());
		d.addProperty("total_pages", (all.size() + size - 1) / size);
		d.add("data", items);
		return d;
	}

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static double toDouble(String s) {
		try {
			return new BigDecimal(s.trim()).doubleValue();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
