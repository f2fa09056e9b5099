package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Endpoints of the discover tab, community, news and love apartment. Circles, articles and news
 * come from data.json "community"; a circle's topic and reply counts are summed from its
 * articles. Praises and reports are stored from the requests. The love apartment's relations,
 * search and invitations are ElderCareRoutes' (relation_type 3); its steps are read from the
 * shared "sport" records of both partners.
 */
public class CommunityRoutes extends ApiServer.Module {

	/** Who praised what: "content_type/content_id" (1 news, 2 article) → profile ids. */
	public final Map<String, Set<Integer>> praises = new HashMap<String, Set<Integer>>();
	/** Reports of articles, oldest first: {profile_id, cid, report_type, report_reason}. */
	public final List<JsonObject> reports = new ArrayList<JsonObject>();

	CommunityRoutes(final ApiServer server) {
		super(server);
		server.route("v1/bbs/search/circle", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : matching("circles", "circle_title", req.get("keyword"))) {
				JsonObject o = c.deepCopy();
				int articles = 0;
				int replys = 0;
				for (JsonElement e : mine().getAsJsonArray("articles")) {
					JsonObject a = e.getAsJsonObject();
					if (a.get("circle_id").getAsInt() == c.get("circle_id").getAsInt()) {
						articles++;
						replys += a.get("replys").getAsInt();
					}
				}
				o.addProperty("articles", articles);
				o.addProperty("replys", replys);
				list.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("circle_list", list);
			return ApiServer.ok(d);
		});
		server.route("v1/bbs/search/article", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : matching("articles", "article_title", req.get("keyword"))) {
				list.add(a);
			}
			JsonObject d = new JsonObject();
			d.add("article_list", list);
			return ApiServer.ok(d);
		});
		server.route("v1/bbs/article/detail", true, req -> detail(req, 2, req.get("article_id")));
		server.route("v1/information/detail", true, req -> detail(req, 1, req.get("information_id")));
		server.route("v1/praise/click", true, req -> {
			String type = req.get("content_type");
			if (content(type, req.get("content_id")) == null) {
				return ApiServer.reply(404, "内容不存在");
			}
			Set<Integer> who = praisers(type + "/" + req.get("content_id"));
			if ("1".equals(req.get("type"))) {
				return ApiServer.statusData(who.add(req.account.profileId) ? 1 : 0);
			} else if ("2".equals(req.get("type"))) {
				return ApiServer.statusData(who.remove(req.account.profileId) ? 1 : 0);
			}
			return ApiServer.reply(40001, "操作类型错误");
		});
		server.route("v1/bbs/report", true, req -> {
			int reason = toInt(req.get("report_reason"));
			if (content("2", req.get("cid")) == null) {
				return ApiServer.reply(404, "话题不存在");
			} else if (!"1".equals(req.get("report_type")) || reason < 1 || reason > 4) {
				return ApiServer.statusData(0);
			}
			JsonObject r = new JsonObject();
			r.addProperty("profile_id", req.account.profileId);
			r.addProperty("cid", toInt(req.get("cid")));
			r.addProperty("report_type", 1);
			r.addProperty("report_reason", reason);
			reports.add(r);
			return ApiServer.statusData(1);
		});
		// The steps of the user and the partner (a relation_type 3 the user holds), by the last
		// upload of each day; "days" counts the days on which both walked.
		server.route("v1/sport/love", true, req -> {
			int love = toInt(req.get("love_profile_id"));
			boolean partners = false;
			for (JsonObject r : server.module(ElderCareRoutes.class).relations) {
				partners |= r.get("follower").getAsInt() == req.account.profileId && r.get("followed").getAsInt() == love
						&& r.get("relation_type").getAsInt() == 3;
			}
			if (!partners) {
				return ApiServer.reply(40001, "你们还没有入住爱情公寓");
			}
			Map<String, JsonObject> mine = days(req.account.profileId);
			Map<String, JsonObject> theirs = days(love);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Set<String> both = new HashSet<String>(mine.keySet());
			both.retainAll(theirs.keySet());
			long steps = sum(mine, "step");
			long loveSteps = sum(theirs, "step");
			JsonObject d = new JsonObject();
			d.addProperty("days", both.size());
			d.addProperty("total_steps", steps + loveSteps);
			d.addProperty("total_distance", sum(mine, "distance") + sum(theirs, "distance"));
			d.addProperty("steps", steps);
			d.addProperty("today_steps", mine.containsKey(today) ? number(mine.get(today), "step") : 0);
			d.addProperty("love_steps", loveSteps);
			d.addProperty("love_today_steps", theirs.containsKey(today) ? number(theirs.get(today), "step") : 0);
			return ApiServer.ok(d);
		});
	}

	private JsonObject mine() {
		return server.data.getAsJsonObject("community");
	}

	/** The entries of a catalogue list whose title holds the keyword (none for an empty keyword). */
	private List<JsonObject> matching(String list, String title, String keyword) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String key = keyword == null ? "" : keyword.trim().toLowerCase();
		for (JsonElement e : mine().getAsJsonArray(list)) {
			if (key.length() > 0 && e.getAsJsonObject().get(title).getAsString().toLowerCase().contains(key)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The news item (content type 1) or article (2) of that id, or null. */
	private JsonObject content(String type, String id) {
		String list = "1".equals(type) ? "news" : "2".equals(type) ? "articles" : null;
		if (list == null) {
			return null;
		}
		for (JsonElement e : mine().getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("1".equals(type) ? "information_id" : "article_id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** An article's or news item's fields with its praise count and is_praise (1 praised, -1 not). */
	private JsonObject detail(ApiServer.Req req, int type, String id) {
		JsonObject c = content(String.valueOf(type), id);
		if (c == null) {
			return ApiServer.reply(404, "内容不存在");
		}
		Set<Integer> who = praisers(type + "/" + id);
		JsonObject d = c.deepCopy();
		d.addProperty("praise_count", who.size());
		d.addProperty("is_praise", who.contains(req.account.profileId) ? 1 : -1);
		return ApiServer.ok(d);
	}

	private Set<Integer> praisers(String key) {
		Set<Integer> s = praises.get(key);
		if (s == null) {
			s = new HashSet<Integer>();
			praises.put(key, s);
		}
		return s;
	}

	/** The last step record of each day of a profile, by day. */
	private Map<String, JsonObject> days(int profileId) {
		Map<String, JsonObject> days = new TreeMap<String, JsonObject>();
		for (JsonObject r : server.records(profileId, "sport")) {
			String t = r.get("date_time").getAsString();
			days.put(t.length() > 10 ? t.substring(0, 10) : t, r);
		}
		return days;
	}

	private static long sum(Map<String, JsonObject> days, String field) {
		long total = 0;
		for (JsonObject r : days.values()) {
			total += number(r, field);
		}
		return total;
	}

	private static long number(JsonObject r, String field) {
		String v = r.has(field) ? r.get(field).getAsString() : "";
		return v.length() == 0 ? 0 : (long) Double.parseDouble(v);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
