package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of slimming: the day's weight with BMI and target, weight records (kept as the shared
 * "weight" records: weight, weigh_time "yyyy-MM-dd HH:mm:ss", is_update), targets, the month
 * history, the weight-loss ranking, and the food library and plans of data.json "slimming".
 */
class SlimmingRoutes extends ApiServer.Module {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Targets each profile set, oldest first: begin_weight, target_weight, target_time, day (set on). */
	final Map<Integer, List<JsonObject>> targets = new HashMap<Integer, List<JsonObject>>();

	SlimmingRoutes(final ApiServer server) {
		super(server);
		server.route("v1/slimming/info", true, req -> {
			int profile = Integer.parseInt(req.get("profile_id"));
			String day = LocalDate.parse(req.get("day")).toString();
			JsonObject d = new JsonObject();
			JsonObject w = lastWeight(profile, day);
			double weight = w == null ? 0 : w.get("weight").getAsDouble();
			int height = height(profile);
			d.addProperty("weight", weight);
			d.addProperty("height", height);
			d.addProperty("bmi", bmi(weight, height));
			d.addProperty("age", age(profile));
			JsonObject t = target(profile, day);
			d.addProperty("begin_weight", t == null ? 0 : t.get("begin_weight").getAsDouble());
			d.addProperty("target_weight", t == null ? 0 : t.get("target_weight").getAsDouble());
			d.addProperty("target_time", t == null ? "" : t.get("target_time").getAsString());
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/weight/add", true, req -> {
			double weight = Double.parseDouble(req.get("weight"));
			if (weight < 20 || weight > 200) {
				return ApiServer.reply(400, "体重应在20到200之间");
			}
			LocalDateTime time = LocalDateTime.parse(req.get("weigh_time"), TIME);
			int profile = Integer.parseInt(req.get("profile_id"));
			JsonObject r = new JsonObject();
			r.addProperty("weight", weight);
			r.addProperty("weigh_time", time.format(TIME));
			r.addProperty("is_update", req.get("is_update"));
			server.records(profile, "weight").add(r);
			if ("1".equals(req.get("is_update")) && profile == req.account.profileId) {
				req.account.info.addProperty("weight", weight);
			}
			return okFlag();
		});
		server.route("v1/slimming/target/set", true, req -> {
			double begin = Double.parseDouble(req.get("begin_weight"));
			double target = Double.parseDouble(req.get("target_weight"));
			LocalDateTime until = LocalDateTime.parse(req.get("target_time"), TIME);
			if (target > begin || !until.toLocalDate().isAfter(LocalDate.now())) {
				return ApiServer.reply(400, "目标不合理");
			}
			JsonObject t = new JsonObject();
			t.addProperty("begin_weight", begin);
			t.addProperty("target_weight", target);
			t.addProperty("target_time", until.format(TIME));
			t.addProperty("day", LocalDate.now().toString());
			targetsOf(Integer.parseInt(req.get("profile_id"))).add(t);
			return okFlag();
		});
		server.route("v1/slimming/history", true, req -> {
			int profile = Integer.parseInt(req.get("profile_id"));
			String month = req.get("month");
			JsonArray weights = new JsonArray();
			JsonArray days = new JsonArray();
			List<String> seen = new ArrayList<String>();
			int height = height(profile);
			for (JsonObject r : sortedWeights(profile)) {
				String time = r.get("weigh_time").getAsString();
				if (!time.startsWith(month + "-")) {
					continue;
				}
				JsonObject w = new JsonObject();
				double weight = r.get("weight").getAsDouble();
				w.addProperty("weight", weight);
				w.addProperty("weigh_time", time);
				w.addProperty("bmi", bmi(weight, height));
				w.add("weight_type", r.get("is_update"));
				weights.add(w);
				String day = time.substring(0, 10);
				JsonObject t = target(profile, day);
				if (t != null && !seen.contains(day)) {
					seen.add(day);
					JsonObject e = new JsonObject();
					e.addProperty("day", day);
					e.addProperty("begin_weight", t.get("begin_weight").getAsDouble());
					e.addProperty("target_weight", t.get("target_weight").getAsDouble());
					e.addProperty("height", height);
					days.add(e);
				}
			}
			JsonObject d = new JsonObject();
			d.add("weights", weights);
			d.add("targets", days);
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/rank", true, req -> {
			// type 1: the last 7 days, 2: the last 30 days; kg lost = first minus last weight in them.
			LocalDateTime from = LocalDateTime.now().minusDays("1".equals(req.get("type")) ? 7 : 30);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<Double> reduce = new ArrayList<Double>();
			for (ApiServer.Account a : server.accounts.values()) {
				List<JsonObject> in = new ArrayList<JsonObject>();
				for (JsonObject r : sortedWeights(a.profileId)) {
					if (!LocalDateTime.parse(r.get("weigh_time").getAsString(), TIME).isBefore(from)) {
						in.add(r);
					}
				}
				if (in.isEmpty()) {
					continue;
				}
				double lost = in.get(0).get("weight").getAsDouble() - in.get(in.size() - 1).get("weight").getAsDouble();
				JsonObject row = new JsonObject();
				row.addProperty("nickname", a.info.has("nickname") ? a.info.get("nickname").getAsString() : a.name);
				row.addProperty("weight_reduce", String.format("%.1f", lost));
				row.add("headpic", a.info.get("headpic"));
				int at = 0;
				while (at < reduce.size() && reduce.get(at) >= lost) {
					at++;
				}
				reduce.add(at, lost);
				rows.add(at, row);
			}
			JsonObject d = page(rows, req);
			d.add("ranks", d.remove("list"));
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/food/cates", true, req -> {
			JsonObject d = new JsonObject();
			d.add("cates", slimming().get("cates"));
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/food/list", true, req -> {
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : slimming().getAsJsonArray("foods")) {
				if (e.getAsJsonObject().get("cate_id").getAsString().equals(req.get("cate_id"))
						&& e.getAsJsonObject().get("food_name").getAsString().contains(keyword)) {
					rows.add(row(e.getAsJsonObject()));
				}
			}
			JsonObject d = page(rows, req);
			d.add("foods", d.remove("list"));
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/food/search", true, req -> {
			String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : slimming().getAsJsonArray("foods")) {
				if (!keyword.isEmpty() && e.getAsJsonObject().get("food_name").getAsString().contains(keyword)) {
					rows.add(row(e.getAsJsonObject()));
				}
			}
			JsonObject d = page(rows, req);
			d.add("foods", d.remove("list"));
			return ApiServer.ok(d);
		});
		server.route("v1/slimming/food/info", true, req -> {
			for (JsonElement e : slimming().getAsJsonArray("foods")) {
				JsonObject food = e.getAsJsonObject();
				if (food.get("food_id").getAsString().equals(req.get("food_id"))) {
					food = food.deepCopy();
					for (JsonElement c : slimming().getAsJsonArray("cates")) {
						if (c.getAsJsonObject().get("cate_id").equals(food.get("cate_id"))) {
							food.add("cate_name", c.getAsJsonObject().get("cate_name"));
						}
					}
					JsonObject d = new JsonObject();
					d.add("food", food);
					return ApiServer.ok(d);
				}
			}
			return ApiServer.reply(404, "没有这种食物");
		});
		server.route("v1/slimming/bohe", true, req -> {
			// The plan for the BMI class of the profile's latest weight (the first plan before any).
			int profile = Integer.parseInt(req.get("profile_id"));
			JsonObject w = lastWeight(profile, LocalDate.now().toString());
			double bmi = w == null ? 0 : bmi(w.get("weight").getAsDouble(), height(profile));
			JsonObject plan = null;
			for (JsonElement e : slimming().getAsJsonArray("plans")) {
				if (plan == null || bmi >= e.getAsJsonObject().get("bmi_from").getAsDouble()) {
					plan = e.getAsJsonObject();
				}
			}
			JsonObject d = new JsonObject();
			d.add("title", plan.get("title"));
			d.add("tips", plan.get("tips"));
			d.add("address", plan.get("address"));
			return ApiServer.ok(d);
		});
	}

	private JsonObject slimming() {
		return server.data.getAsJsonObject("slimming");
	}

	private static JsonObject okFlag() {
		JsonObject d = new JsonObject();
		d.addProperty("OK", true);
		return ApiServer.ok(d);
	}

	private static JsonObject row(JsonObject food) {
		JsonObject r = new JsonObject();
		for (String k : new String[] {"food_id", "food_name", "heat", "food_pic"}) {
			r.add(k, food.get(k));
		}
		return r;
	}

	/** One page of rows: page_num (from 1), page_size (20 when not sent), total_pages, total, list. */
	private static JsonObject page(List<JsonObject> rows, ApiServer.Req req) {
		int num = Math.max(1, req.get("page_num") == null ? 1 : Integer.parseInt(req.get("page_num")));
		int size = req.get("page_size") == null ? 20 : Integer.parseInt(req.get("page_size"));
		JsonArray list = new JsonArray();
		for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
			list.add(rows.get(i));
		}
		JsonObject d = new JsonObject();
		d.addProperty("page_num", num);
		d.addProperty("total_pages", (rows.size() + size - 1) / size);
		d.addProperty("total", rows.size());
		d.add("list", list);
		return d;
	}

	private List<JsonObject> targetsOf(int profile) {
		List<JsonObject> list = targets.get(profile);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			targets.put(profile, list);
		}
		return list;
	}

	/** The target in force on that day: the last one set on or before it. */
	private JsonObject target(int profile, String day) {
		JsonObject found = null;
		for (JsonObject t : targetsOf(profile)) {
			if (t.get("day").getAsString().compareTo(day) <= 0) {
				found = t;
			}
		}
		return found;
	}

	/** The profile's weights in the order of their weigh times. */
	private List<JsonObject> sortedWeights(int profile) {
		List<JsonObject> list = new ArrayList<JsonObject>(server.records(profile, "weight"));
		list.sort((a, b) -> a.get("weigh_time").getAsString().compareTo(b.get("weigh_time").getAsString()));
		return list;
	}

	/** The last weight weighed on or before the day. */
	private JsonObject lastWeight(int profile, String day) {
		JsonObject found = null;
		for (JsonObject r : sortedWeights(profile)) {
			if (r.get("weigh_time").getAsString().substring(0, 10).compareTo(day) <= 0) {
				found = r;
			}
		}
		return found;
	}

	private ApiServer.Account account(int profile) {
		for (ApiServer.Account a : server.accounts.values()) {
			if (a.profileId == profile) {
				return a;
			}
		}
		return null;
	}

	/** Height (cm) from the profile's account info; 0 when unknown. */
	private int height(int profile) {
		ApiServer.Account a = account(profile);
		return a != null && a.info.has("height") ? a.info.get("height").getAsInt() : 0;
	}

	/** Age in whole years from the account's birth ("yyyy-M-d"); 0 when unknown. */
	private int age(int profile) {
		ApiServer.Account a = account(profile);
		if (a == null || !a.info.has("birth")) {
			return 0;
		}
		String[] ymd = a.info.get("birth").getAsString().split("-");
		LocalDate birth = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		return java.time.Period.between(birth, LocalDate.now()).getYears();
	}

	private static double bmi(double weight, int height) {
		return height <= 0 ? 0 : Math.round(weight * 100000.0 / (height * height)) / 10.0;
	}
}
