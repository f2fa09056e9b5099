package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of hospital registering and my registrations. Areas, hospitals, departments, doctors
 * and schedules come from the "registering" entry of the data file; a schedule's "day" is its
 * distance in days from today, and each of its am/pm slots is [begin, end, places]. Patients,
 * orders and browse counts are kept here; the remaining places are the slots' places less the
 * orders that are not cancelled. An order whose day has passed lists as visited (status 2).
 */
class RegisteringRoutes extends ApiServer.Module {

	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	final Map<Integer, List<JsonObject>> patients = new HashMap<Integer, List<JsonObject>>();
	/** Every order, oldest first, with the owner's profile id under "profile_id". */
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	final Map<String, Integer> browses = new HashMap<String, Integer>();
	private int nextTrueId = 1;

	RegisteringRoutes(final ApiServer server) {
		super(server);
		server.route("v1/area/list", false, req -> {
			int parent = req.get("parent_id") == null ? 0 : Integer.parseInt(req.get("parent_id"));
			JsonArray areas = new JsonArray();
			for (JsonObject a : catalogue("areas")) {
				if (a.get("parent_id").getAsInt() == parent) {
					areas.add(a);
				}
			}
			return data("areas", areas);
		});
		server.route("v1/hospital/commends", false, req -> {
			// The area's hospitals, most browsed first.
			List<JsonObject> list = hospitalsIn(req.get("area_id"));
			list.sort((a, b) -> browses(b) - browses(a));
			return data("hospitals", page(list, req, 10));
		});
		server.route("v1/hospital/list", false, req -> data("hospitals", page(hospitalsIn(req.get("area_id")), req, 20)));
		server.route("v1/hospital/leftnum", false, req -> {
			JsonObject h = find("hospitals", "unit_id", req.get("unit_id"));
			if (h == null) {
				return ApiServer.reply(404, "医院不存在");
			}
			JsonObject d = new JsonObject();
			d.add("hospital", withLeft(h));
			return ApiServer.ok(d);
		});
		server.route("v1/hospital/info", false, req -> {
			JsonObject h = find("hospitals", "unit_id", req.get("unit_id"));
			if (h == null) {
				return ApiServer.reply(404, "医院不存在");
			}
			JsonObject d = new JsonObject();
			d.add("hospital", h);
			return ApiServer.ok(d);
		});
		server.route("v1/hospital/browes/count", false, req -> {
			if (find("hospitals", "unit_id", req.get("unit_id")) == null) {
				return ApiServer.statusData(0);
			}
			browses.put(req.get("unit_id"), browses.getOrDefault(req.get("unit_id"), 0) + 1);
			return ApiServer.statusData(1);
		});
		server.route("v1/department/category/list", false, req -> {
			JsonArray cats = new JsonArray();
			List<String> seen = new ArrayList<String>();
			for (JsonObject dep : catalogue("departments")) {
				if (dep.get("unit_id").getAsString().equals(req.get("unit_id")) && !seen.contains(str(dep, "cat_no"))) {
					seen.add(str(dep, "cat_no"));
					JsonObject c = new JsonObject();
					c.addProperty("cat_no", str(dep, "cat_no"));
					c.addProperty("cat_name", str(dep, "cat_name"));
					cats.add(c);
				}
			}
			return data("departmentcats", cats);
		});
		server.route("v1/department/list", false, req -> {
			JsonArray deps = new JsonArray();
			for (JsonObject dep : catalogue("departments")) {
				if (str(dep, "unit_id").equals(req.get("unit_id")) && str(dep, "cat_no").equals(req.get("cat_no"))) {
					deps.add(withLeft(dep));
				}
			}
			return data("departments", deps);
		});
		server.route("v1/doctor/list", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject doc : catalogue("doctors")) {
				if (str(doc, "dep_id").equals(req.get("dep_id")) && str(dep(doc), "unit_id").equals(req.get("unit_id"))) {
					list.add(withLeft(doctor(doc)));
				}
			}
			return data("doctors", list);
		});
		server.route("v1/doctor/info", false, req -> {
			JsonObject doc = find("doctors", "doctor_id", req.get("doctor_id"));
			if (doc == null) {
				return ApiServer.reply(404, "医生不存在");
			}
			JsonObject d = new JsonObject();
			d.add("doctor", doctor(doc));
			return ApiServer.ok(d);
		});
		server.route("v1/doctor/schedules", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject s : catalogue("schedules")) {
				if (str(s, "doctor_id").equals(req.get("doctor_id"))) {
					LocalDate day = day(s);
					JsonObject row = new JsonObject();
					row.addProperty("am_id", str(s, "sch_id") + "am");
					row.addProperty("pm_id", str(s, "sch_id") + "pm");
					row.addProperty("to_date", day.toString());
					row.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
					row.addProperty("cost", str(find("doctors", "doctor_id", req.get("doctor_id")), "cost"));
					row.addProperty("left_num", left(slots(s, null)));
					list.add(row);
				}
			}
			return data("schedules", list);
		});
		server.route("v1/doctor/detls", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject s : catalogue("schedules")) {
				if (str(s, "doctor_id").equals(req.get("doctor_id"))) {
					for (String half : new String[] {"am", "pm"}) {
						if ((str(s, "sch_id") + half).equals(req.get(half + "_id"))) {
							list.addAll(slots(s, half));
						}
					}
				}
			}
			return data("detls", list);
		});
		server.route("v1/patient/list", true, req -> {
			JsonArray list = new JsonArray();
			patientsOf(req).forEach(list::add);
			return data("patients", list);
		});
		server.route("v1/patient/add", true, req -> {
			String sex = req.get("sex");
			if (empty(req.get("true_name")) || empty(req.get("card_id")) || !("1".equals(sex) || "2".equals(sex))) {
				return ApiServer.statusData(0);
			}
			JsonObject p = new JsonObject();
			p.addProperty("true_id", nextTrueId++);
			p.addProperty("true_name", req.get("true_name"));
			p.addProperty("card_id", req.get("card_id"));
			p.addProperty("phone", req.get("phone"));
			p.addProperty("sex", Integer.parseInt(sex));
			String card = req.get("card_id");
			p.addProperty("birth_date", card.length() == 18 ? card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14) : "");
			if (req.get("age") != null) {
				p.addProperty("age", req.get("age"));
			}
			p.addProperty("is_fix", 1);
			patientsOf(req).add(p);
			if ("2".equals(req.get("is_fix"))) {
				makeDefault(req, p);
			}
			return ApiServer.statusData(1);
		});
		server.route("v1/patient/update", true, req -> {
			// The patient just booked for becomes the default one.
			JsonObject p = patient(req, req.get("true_id"));
			if (p == null) {
				return ApiServer.statusData(0);
			}
			makeDefault(req, p);
			return ApiServer.statusData(1);
		});
		server.route("v1/hospital/order/add", true, req -> {
			JsonObject p = patient(req, req.get("true_id"));
			JsonObject s = find("schedules", "sch_id", req.get("sch_id"));
			JsonObject slot = null;
			if (s != null && str(s, "doctor_id").equals(req.get("doctor_id")) && day(s).toString().equals(req.get("to_date"))) {
				for (JsonElement e : slots(s, null)) {
					if (str(e.getAsJsonObject(), "detl_id").equals(req.get("detl_id"))) {
						slot = e.getAsJsonObject();
					}
				}
			}
			if (p == null || slot == null || slot.get("left_num").getAsInt() <= 0) {
				return ApiServer.statusData(0);
			}
			JsonObject doc = doctor(find("doctors", "doctor_id", req.get("doctor_id")));
			JsonObject o = new JsonObject();
			o.addProperty("order_id", orders.size() + 1);
			o.addProperty("order_no", "GH" + req.get("to_date").replace("-", "") + String.format("%05d", orders.size() + 1));
			o.addProperty("to_date", req.get("to_date"));
			o.addProperty("begin_time", str(slot, "begin_time") + "-" + str(slot, "end_time"));
			o.addProperty("image", str(doc, "image"));
			for (String k : new String[] {"doctor_name", "zcid", "unit_name", "dep_name"}) {
				o.addProperty(k, str(doc, k));
			}
			o.addProperty("order_money", str(doc, "cost"));
			o.addProperty("order_status", 1);
			o.addProperty("true_name", str(p, "true_name"));
			o.addProperty("card_id", str(p, "card_id"));
			o.addProperty("detl_id", str(slot, "detl_id"));
			o.addProperty("profile_id", req.account.profileId);
			orders.add(o);
			JsonObject d = new JsonObject();
			d.addProperty("status", 1);
			d.add("order", o);
			return ApiServer.ok(d);
		});
		server.route("v1/hospital/order/list", true, req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject o = shown(orders.get(i));
				if (o.get("profile_id").getAsInt() == req.account.profileId && str(o, "order_status").equals(req.get("order_status"))) {
					list.add(o);
				}
			}
			int size = Integer.parseInt(req.get("page_size"));
			JsonObject d = new JsonObject();
			d.add("orders", page(list, req, size));
			d.addProperty("total_pages", (list.size() + size - 1) / size);
			return ApiServer.ok(d);
		});
		server.route("v1/hospital/order/update", true, req -> {
			// Only a booking still waiting for its day can be cancelled (status 3).
			for (JsonObject o : orders) {
				if (str(o, "order_id").equals(req.get("order_id")) && o.get("profile_id").getAsInt() == req.account.profileId
						&& shown(o).get("order_status").getAsInt() == 1 && "3".equals(req.get("order_status"))) {
					o.addProperty("order_status", 3);
					return ApiServer.statusData(1);
				}
			}
			return ApiServer.statusData(0);
		});
		server.route("v1/hospital/search", false, req -> {
			String key = req.get("keyword") == null ? "" : req.get("keyword");
			List<String> area = new ArrayList<String>();
			JsonArray hospitals = new JsonArray();
			for (JsonObject h : hospitalsIn(req.get("area_id"))) {
				area.add(str(h, "unit_id"));
				if (str(h, "unit_name").contains(key)) {
					hospitals.add(h);
				}
			}
			JsonArray byDep = new JsonArray();
			JsonArray byName = new JsonArray();
			for (JsonObject doc : catalogue("doctors")) {
				JsonObject d = doctor(doc);
				if (area.contains(str(d, "unit_id")) && str(d, "dep_name").contains(key)) {
					byDep.add(d);
				}
				if (area.contains(str(d, "unit_id")) && str(d, "doctor_name").contains(key)) {
					byName.add(d);
				}
			}
			// 1 hospitals, 2 doctors of matching departments, 3 doctors by name.
			int type = hospitals.size() > 0 ? 1 : byDep.size() > 0 ? 2 : byName.size() > 0 ? 3 : 0;
			JsonObject d = new JsonObject();
			d.addProperty("search_type", type);
			d.add("result", type == 1 ? hospitals : type == 2 ? byDep : byName);
			return ApiServer.ok(d);
		});
	}

	private List<JsonObject> catalogue(String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonObject("registering").getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject find(String name, String key, String value) {
		for (JsonObject o : catalogue(name)) {
			if (str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) ? "" : o.get(key).getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject data(String key, JsonArray list) {
		JsonObject d = new JsonObject();
		d.add(key, list);
		return ApiServer.ok(d);
	}

	private int browses(JsonObject h) {
		return browses.getOrDefault(str(h, "unit_id"), 0);
	}

	/** Hospitals of a city, of a province's cities, or of every area when the id names no area. */
	private List<JsonObject> hospitalsIn(String areaId) {
		boolean known = find("areas", "area_id", areaId) != null;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject h : catalogue("hospitals")) {
			String city = str(h, "area_id");
			if (!known || city.equals(areaId) || str(find("areas", "area_id", city), "parent_id").equals(areaId)) {
				list.add(withLeft(h));
			}
		}
		return list;
	}

	private static JsonArray page(List<JsonObject> list, ApiServer.Req req, int defaultSize) {
		int size = req.get("page_size") == null ? defaultSize : Integer.parseInt(req.get("page_size"));
		int num = req.get("page_num") == null ? 1 : Integer.parseInt(req.get("page_num"));
		JsonArray out = new JsonArray();
		for (int i = (num - 1) * size; i >= 0 && i < Math.min(list.size(), num * size); i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private JsonObject dep(JsonObject doctor) {
		return find("departments", "dep_id", str(doctor, "dep_id"));
	}

	/** A doctor with the names of the department and hospital and ids of both. */
	private JsonObject doctor(JsonObject doc) {
		JsonObject d = doc.deepCopy();
		JsonObject dep = dep(doc);
		d.addProperty("dep_name", str(dep, "dep_name"));
		d.addProperty("unit_id", str(dep, "unit_id"));
		d.addProperty("unit_name", str(find("hospitals", "unit_id", str(dep, "unit_id")), "unit_name"));
		return d;
	}

	private static LocalDate day(JsonObject schedule) {
		return LocalDate.now().plusDays(schedule.get("day").getAsInt());
	}

	/** The time slots of a schedule (one half, or both when half is null) with their places left. */
	private JsonArray slots(JsonObject s, String half) {
		JsonArray out = new JsonArray();
		for (String h : new String[] {"am", "pm"}) {
			JsonArray rows = s.getAsJsonArray(h);
			for (int i = 0; (half == null || half.equals(h)) && i < rows.size(); i++) {
				JsonArray r = rows.get(i).getAsJsonArray();
				JsonObject slot = new JsonObject();
				slot.addProperty("detl_id", str(s, "sch_id") + "-" + h + i);
				slot.addProperty("sch_id", str(s, "sch_id"));
				slot.addProperty("time_type", "am".equals(h) ? "上午" : "下午");
				slot.addProperty("begin_time", r.get(0).getAsString());
				slot.addProperty("end_time", r.get(1).getAsString());
				int taken = 0;
				for (JsonObject o : orders) {
					taken += str(o, "detl_id").equals(str(slot, "detl_id")) && o.get("order_status").getAsInt() != 3 ? 1 : 0;
				}
				slot.addProperty("left_num", r.get(2).getAsInt() - taken);
				out.add(slot);
			}
		}
		return out;
	}

	private static int left(JsonArray slots) {
		int left = 0;
		for (JsonElement e : slots) {
			left += e.getAsJsonObject().get("left_num").getAsInt();
		}
		return left;
	}

	/** A hospital, department or doctor with the places left over all its doctors' schedules. */
	private JsonObject withLeft(JsonObject o) {
		int left = 0;
		for (JsonObject s : catalogue("schedules")) {
			JsonObject doc = doctor(find("doctors", "doctor_id", str(s, "doctor_id")));
			if (o.has("doctor_id") ? str(doc, "doctor_id").equals(str(o, "doctor_id"))
					: o.has("dep_id") ? str(doc, "dep_id").equals(str(o, "dep_id")) : str(doc, "unit_id").equals(str(o, "unit_id"))) {
				left += left(slots(s, null));
			}
		}
		JsonObject copy = o.deepCopy();
		copy.addProperty("left_num", left);
		return copy;
	}

	private List<JsonObject> patientsOf(ApiServer.Req req) {
		List<JsonObject> list = patients.get(req.account.profileId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			patients.put(req.account.profileId, list);
		}
		return list;
	}

	private JsonObject patient(ApiServer.Req req, String trueId) {
		for (JsonObject p : patientsOf(req)) {
			if (str(p, "true_id").equals(trueId)) {
				return p;
			}
		}
		return null;
	}

	private void makeDefault(ApiServer.Req req, JsonObject chosen) {
		for (JsonObject p : patientsOf(req)) {
			p.addProperty("is_fix", p == chosen ? 2 : 1);
		}
	}

	/** The order as listed: a waiting order whose day has passed shows as visited. */
	private static JsonObject shown(JsonObject o) {
		JsonObject copy = o.deepCopy();
		if (o.get("order_status").getAsInt() == 1 && LocalDate.parse(str(o, "to_date")).isBefore(LocalDate.now())) {
			copy.addProperty("order_status", 2);
		}
		return copy;
	}
}
