package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoints of my center, messages and payment: the health summary computed from the measurements
 * other modules store in server.records, the questionnaire answers, the daily sign-in, the message
 * lists (invitations other endpoints send through addMessage, system notices from data.json
 * "mycenter") and the pay host's prepay for orders given to addOrder.
 */
public class MyCenterRoutes extends ApiServer.Module {

	/** Questionnaire answers: "profile/report_id/sub_id" → value. */
	final Map<String, Integer> answers = new HashMap<String, Integer>();
	/** The day (yyyy-MM-dd) each profile last signed in on. */
	final Map<Integer, String> signDays = new HashMap<Integer, String>();
	/** "My messages" of each profile, oldest first. */
	final Map<Integer, List<JsonObject>> messages = new HashMap<Integer, List<JsonObject>>();
	/** State of the system notices per profile: "profile/id" → {read, extra}. */
	final Map<String, JsonObject> noticeState = new HashMap<String, JsonObject>();
	/** Orders that can be paid: order_sn → {profile_id, order_sn, total_fee, subject}. */
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** Services each profile holds, shown on my center's second page. */
	final Map<Integer, List<JsonObject>> services = new HashMap<Integer, List<JsonObject>>();
	private int nextMessageId = 1001;

	MyCenterRoutes(final ApiServer server) {
		super(server);
		server.route("v1/user/healthdata", true, req -> {
			int pid = req.account.profileId;
			JsonObject d = new JsonObject();
			d.add("sport", part(pid, "sport", 1, "step"));
			d.add("bloodpressure", part(pid, "bp", 2, "high_press", "low_press"));
			JsonObject bg = part(pid, "bg", 3);
			JsonObject last = latest(pid, "bg");
			if (last != null) {
				bg.add("glucose_value", last.get("value"));
			}
			JsonArray periods = mine().getAsJsonArray("periods");
			int period = last != null && last.has("period") ? toInt(last.get("period").getAsString(), 0) : 0;
			if (period >= 1 && period <= periods.size()) {
				bg.add("part_of_day", periods.get(period - 1));
			}
			d.add("bloodglucose", bg);
			d.add("sleep", part(pid, "sleep", 4, "effect_duration"));
			d.add("slimming", part(pid, "weight", 5, "weight"));
			JsonArray list = new JsonArray();
			for (JsonObject s : list(services, pid)) {
				list.add(s);
			}
			d.add("services", list);
			return ApiServer.ok(d);
		});
		server.route("v1/report/save", true, req -> {
			int sub = toInt(req.get("sub_id"), 0);
			int value = toInt(req.get("value"), 0);
			if (sub < 1 || sub > 5 || value < 1 || value > 3) {
				return ApiServer.reply(400, "问卷参数错误");
			}
			answers.put(req.account.profileId + "/" + toInt(req.get("report_id"), 1) + "/" + sub, value);
			return ApiServer.statusData(1);
		});
		server.route("v1/task/sign", true, req -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(signDays.get(req.account.profileId))) {
				return ApiServer.reply(400, "今天已经签到过了");
			}
			signDays.put(req.account.profileId, today);
			return ApiServer.statusData(1);
		});
		server.route("v1/message/my/list", true, req -> {
			List<JsonObject> newestFirst = new ArrayList<JsonObject>(list(messages, req.account.profileId));
			java.util.Collections.reverse(newestFirst);
			return ApiServer.ok(page(newestFirst, req));
		});
		server.route("v1/message/system/list", true, req -> ApiServer.ok(page(notices(req.account.profileId), req)));
		server.route("v1/message/operate", true, req -> {
			JsonObject m = find(req.account.profileId, toInt(req.get("id"), -1));
			int type = toInt(req.get("type"), 0);
			if (m == null || (type != 1 && type != 2)) {
				return ApiServer.statusData(0);
			}
			int msgType = m.get("msg_type").getAsInt();
			JsonObject extra = m.getAsJsonObject("extra");
			if (msgType == 100 || msgType == 103) {
				if (extra.get("agree").getAsInt() != 0) {
					return ApiServer.statusData(0);
				}
				extra.addProperty("agree", type);
				if (type == 1 && extra.has("invite_profile_id")) {
					// An accepted invitation makes the inviter follow this user: family (1) or partner (3).
					server.module(ElderCareRoutes.class).addRelation(extra.get("invite_profile_id").getAsInt(),
							req.account.profileId, msgType == 100 ? 1 : 3, "");
				}
			} else if (type == 2) {
				return ApiServer.statusData(0);
			}
			m.addProperty("read", 1);
			return ApiServer.statusData(1);
		});
		server.route("v1/message/info", true, req -> {
			JsonObject m = find(req.account.profileId, toInt(req.get("id"), -1));
			return m == null ? ApiServer.reply(404, "消息不存在") : ApiServer.ok(m);
		});
		server.route("v1/pay/prepay", true, req -> {
			JsonObject order = orders.get(String.valueOf(req.get("order_sn")));
			if (order == null || order.get("profile_id").getAsInt() != req.account.profileId) {
				return ApiServer.reply(404, "订单不存在");
			}
			if (!"alipay_sdk".equals(req.get("pay_method"))) {
				return ApiServer.reply(400, "不支持的支付方式");
			}
			JsonObject alipay = mine().getAsJsonObject("alipay");
			Map<String, String> params = new TreeMap<String, String>();
			for (Map.Entry<String, JsonElement> e : alipay.entrySet()) {
				if (!e.getKey().equals("secret") && !e.getKey().equals("sign_type")) {
					params.put(e.getKey(), e.getValue().getAsString());
				}
			}
			params.put("out_trade_no", order.get("order_sn").getAsString());
			params.put("subject", order.get("subject").getAsString());
			params.put("body", order.get("subject").getAsString());
			params.put("total_fee", order.get("total_fee").getAsString());
			JsonObject pay = new JsonObject();
			for (Map.Entry<String, String> e : params.entrySet()) {
				boolean encoded = e.getKey().equals("subject") || e.getKey().equals("body");
				pay.addProperty(e.getKey(), encoded ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
			}
			pay.addProperty("sign", ApiServer.sign(params, alipay.get("secret").getAsString()));
			pay.addProperty("sign_type", alipay.get("sign_type").getAsString());
			JsonObject d = new JsonObject();
			d.add("pay_params", pay);
			return ApiServer.ok(d);
		});
	}

	/**
	 * Puts a message into a profile's "my messages" (for other endpoints, e.g. an invitation of
	 * v1/message/invite: msg_type 100 or 103, title, content). It gets an id, create_at, read 0 and
	 * extra.agree 0; the stored object is returned, and its extra.agree turns 1 (accepted) or 2
	 * (rejected) when the user answers through v1/message/operate.
	 */
	public JsonObject addMessage(int profileId, JsonObject message) {
		synchronized (server) {
			JsonObject m = message.deepCopy();
			m.addProperty("id", nextMessageId++);
			m.addProperty("profile_id", profileId);
			if (!m.has("create_at")) {
				m.addProperty("create_at", System.currentTimeMillis());
			}
			if (!m.has("msg_type")) {
				m.addProperty("msg_type", 1);
			}
			m.addProperty("read", 0);
			JsonObject extra = m.has("extra") ? m.getAsJsonObject("extra") : new JsonObject();
			extra.addProperty("agree", 0);
			m.add("extra", extra);
			list(messages, profileId).add(m);
			return m;
		}
	}

	/** Makes an order of the profile payable through the pay host's v1/pay/prepay. */
	public JsonObject addOrder(int profileId, String orderSn, String totalFee, String subject) {
		synchronized (server) {
			JsonObject o = new JsonObject();
			o.addProperty("profile_id", profileId);
			o.addProperty("order_sn", orderSn);
			o.addProperty("total_fee", totalFee);
			o.addProperty("subject", subject);
			orders.put(orderSn, o);
			return o;
		}
	}

	/** Adds a service the profile holds ({name, image, url}), listed in the health data. */
	public void addService(int profileId, JsonObject service) {
		synchronized (server) {
			list(services, profileId).add(service);
		}
	}

	private JsonObject mine() {
		return server.data.getAsJsonObject("mycenter");
	}

	private static List<JsonObject> list(Map<Integer, List<JsonObject>> map, int profileId) {
		List<JsonObject> l = map.get(profileId);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			map.put(profileId, l);
		}
		return l;
	}

	/** One cell of the health data: report 1 until its questionnaire is answered, then the latest record. */
	private JsonObject part(int pid, String kind, int subId, String... fields) {
		JsonObject p = new JsonObject();
		p.addProperty("report", answers.containsKey(pid + "/1/" + subId) ? 0 : 1);
		JsonObject last = latest(pid, kind);
		if (last != null) {
			long t = time(last);
			if (t > 0) {
				p.addProperty("measure_time", t);
			}
			for (String f : fields) {
				if (last.has(f)) {
					p.add(f, last.get(f));
				}
			}
		}
		return p;
	}

	/** The record measured last (of equal times, the one stored last). */
	private JsonObject latest(int pid, String kind) {
		JsonObject best = null;
		for (JsonObject r : server.records(pid, kind)) {
			if (best == null || time(r) >= time(best)) {
				best = r;
			}
		}
		return best;
	}

	/** Milliseconds of a record's measure_time / weigh_time / date_time (ms, seconds or a date text). */
	static long time(JsonObject r) {
		for (String k : new String[] {"measure_time", "weigh_time", "date_time"}) {
			if (r.has(k) && !r.get(k).isJsonNull()) {
				String v = r.get(k).getAsString().trim();
				if (v.matches("\\d+")) {
					long t = Long.parseLong(v);
					return t < 100000000000L ? t * 1000 : t;
				}
				for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
					try {
						return new SimpleDateFormat(f).parse(v).getTime();
					} catch (ParseException e) {
						// the next, shorter format
					}
				}
			}
		}
		return 0;
	}

	/** The system notices with this profile's read and agree state. */
	private List<JsonObject> notices(int pid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : mine().getAsJsonArray("notices")) {
			String key = pid + "/" + e.getAsJsonObject().get("id").getAsInt();
			JsonObject n = noticeState.get(key);
			if (n == null) {
				n = e.getAsJsonObject().deepCopy();
				n.addProperty("profile_id", pid);
				n.addProperty("read", 0);
				JsonObject extra = new JsonObject();
				extra.addProperty("agree", 0);
				n.add("extra", extra);
				noticeState.put(key, n);
			}
			out.add(n);
		}
		return out;
	}

	private JsonObject find(int pid, int id) {
		for (JsonObject m : list(messages, pid)) {
			if (m.get("id").getAsInt() == id) {
				return m;
			}
		}
		for (JsonObject n : notices(pid)) {
			if (n.get("id").getAsInt() == id) {
				return n;
			}
		}
		return null;
	}

	/** One page of a list, in the app's shape: page_no, page_size, total, total_pages, data. */
	private static JsonObject page(List<JsonObject> all, ApiServer.Req req) {
		int no = Math.max(1, toInt(req.get("page_no"), 1));
		int size = Math.max(1, toInt(req.get("page_size"), 20));
		JsonArray items = new JsonArray();
		for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
			items.add(all.get(i));
		}
		JsonObject d = new JsonObject();
		d.addProperty("page_no", no);
		d.addProperty("page_size", size);
		d.addProperty("total", all.size());
		d.addProperty("total_pages", (all.size() + size - 1) / size);
		d.add("data", items);
		return d;
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
