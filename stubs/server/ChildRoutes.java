package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of child care: the followed child's recipes (data.json "child".recipes, chosen by the
 * child's age), the child's info (nickname, age: kept on the child's account as nickname and
 * birth), the temperatures the user's thermometer uploads, and the thermometer's commodity number
 * (data.json "child".thermometer_sn). The follow relations themselves are ElderCareRoutes'
 * (relation_type 2); a child endpoint answers only a caller who follows that child.
 */
public class ChildRoutes extends ApiServer.Module {

	/** Readings of each child: {time (ms), temperature, status, device_sn, uploader}, oldest first. */
	public final Map<Integer, List<JsonObject>> temperatures = new HashMap<Integer, List<JsonObject>>();

	interface ChildHandler {
		JsonObject handle(ApiServer.Req req, ApiServer.Account child) throws Exception;
	}

	ChildRoutes(final ApiServer server) {
		super(server);
		childRoute("v1/information/child/recipes", "child_profile_id", (req, child) -> {
			int age = age(child);
			JsonArray list = new JsonArray();
			// One recipe per meal (type 1 breakfast, 2 lunch, 3 dinner), in that order, for the child's age.
			for (int type = 1; type <= 3; type++) {
				for (JsonElement e : mine().getAsJsonArray("recipes")) {
					JsonObject r = e.getAsJsonObject();
					if (r.get("type").getAsInt() == type && age >= r.get("min_age").getAsInt() && age <= r.get("max_age").getAsInt()) {
						JsonObject o = new JsonObject();
						for (String k : new String[] {"title", "type", "logo", "content_id"}) {
							o.add(k, r.get(k));
						}
						list.add(o);
						break;
					}
				}
			}
			return ApiServer.ok(list);
		});
		childRoute("v1/children/update", "children_id", (req, child) -> {
			String nickname = req.get("nickname") == null ? "" : req.get("nickname").trim();
			int age = toInt(req.get("age"));
			if (nickname.length() == 0 || nickname.length() > 20) {
				return ApiServer.reply(40001, "昵称应为1到20个字");
			} else if (age < 1 || age > 18) {
				return ApiServer.reply(40001, "年龄应为1到18岁");
			}
			Calendar birth = Calendar.getInstance();
			birth.add(Calendar.YEAR, -age);
			child.info.addProperty("nickname", nickname);
			child.info.addProperty("birth", new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()));
			return ApiServer.statusData(1);
		});
		childRoute("v1/children/temperature/upload", "children_id", (req, child) -> {
			float t;
			long time;
			try {
				t = Float.parseFloat(req.get("temperature"));
				time = Long.parseLong(req.get("time"));
			} catch (RuntimeException e) {
				return ApiServer.reply(40001, "体温数据错误");
			}
			if (t < 32 || t > 43) {
				return ApiServer.reply(40001, "体温数据错误");
			}
			JsonObject r = new JsonObject();
			r.addProperty("time", String.valueOf(time));
			r.addProperty("temperature", t);
			// 0 normal, 1 fever (from 37.3 ℃), 2 high fever (from 38.5 ℃).
			r.addProperty("status", t >= 38.5f ? 2 : t >= 37.3f ? 1 : 0);
			r.addProperty("device_sn", req.get("device_sn") == null ? "" : req.get("device_sn"));
			r.addProperty("uploader", req.account.profileId);
			readings(child.profileId).add(r);
			return ApiServer.statusData(1);
		});
		childRoute("v1/children/temperature/twice/data", "children_id", (req, child) -> {
			List<JsonObject> all = newestFirst(child.profileId);
			JsonObject two = new JsonObject();
			if (all.size() > 0) {
				two.add("current_time", reading(all.get(0)));
			}
			if (all.size() > 1) {
				two.add("last_time", reading(all.get(1)));
			}
			JsonArray list = new JsonArray();
			list.add(two);
			return ApiServer.ok(list);
		});
		childRoute("v1/children/temperature/history", "children_id", (req, child) -> {
			JsonObject days = new JsonObject();
			for (JsonObject r : newestFirst(child.profileId)) {
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(r.get("time").getAsString())));
				if (!days.has(day)) {
					days.add(day, new JsonArray());
				}
				days.getAsJsonArray(day).add(reading(r));
			}
			return ApiServer.ok(days);
		});
		// The commodity number of the thermometer on sale, for the buy page.
		server.route("v1/mall/commodity/sn", true, req -> {
			JsonObject d = new JsonObject();
			d.add("commodity_sn", mine().get("thermometer_sn"));
			return ApiServer.ok(d);
		});
	}

	/** A route about a followed child named by the parameter idParam (the caller must follow it, relation_type 2). */
	private void childRoute(String path, final String idParam, final ChildHandler h) {
		server.route(path, true, req -> {
			int id = toInt(req.get(idParam));
			for (JsonObject r : server.module(ElderCareRoutes.class).relations) {
				if (r.get("follower").getAsInt() == req.account.profileId && r.get("followed").getAsInt() == id
						&& r.get("relation_type").getAsInt() == 2) {
					for (ApiServer.Account a : server.accounts.values()) {
						if (a.profileId == id) {
							return h.handle(req, a);
						}
					}
				}
			}
			return ApiServer.reply(40001, "没有关注这个宝贝");
		});
	}

	private JsonObject mine() {
		return server.data.getAsJsonObject("child");
	}

	private List<JsonObject> readings(int child) {
		List<JsonObject> l = temperatures.get(child);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			temperatures.put(child, l);
		}
		return l;
	}

	private List<JsonObject> newestFirst(int child) {
		List<JsonObject> all = new ArrayList<JsonObject>(temperatures.getOrDefault(child, Collections.<JsonObject>emptyList()));
		Collections.sort(all, (x, y) -> Long.compare(Long.parseLong(y.get("time").getAsString()), Long.parseLong(x.get("time").getAsString())));
		return all;
	}

	/** A reading as the app's TemperatureBean reads it: {time, status, temperature}. */
	private static JsonObject reading(JsonObject r) {
		JsonObject o = new JsonObject();
		o.add("time", r.get("time"));
		o.add("status", r.get("status"));
		o.add("temperature", r.get("temperature"));
		return o;
	}

	/** Whole years since info.birth (yyyy-MM-dd), 0 when unknown. */
	private static int age(ApiServer.Account a) {
		JsonElement b = a.info.get("birth");
		String birth = b == null || b.isJsonNull() ? "" : b.getAsString();
		if (!birth.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return 0;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
		return today.substring(5).compareTo(birth.substring(5, 10)) < 0 ? years - 1 : years;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
