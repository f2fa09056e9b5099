package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of health tasks and the health assessment. v1/task/complete keeps the tasks each
 * profile finished, once per task and day. The assessment host's v1/assessment/healthassessment
 * rates the diseases of data.json "tasks" from the questionnaire answers my center stores
 * (v1/report/save: 1 or 2 is an answer, 3 a skipped questionnaire); its pages (risk, sport, food,
 * progress, question, result) answer what they show, and a page shown marks its tile as seen.
 */
public class TaskRoutes extends ApiServer.Module {

	/** Finished tasks of each profile, oldest first: {task_id, day}. */
	public final Map<Integer, List<JsonObject>> completed = new HashMap<Integer, List<JsonObject>>();
	/** When an answer was first rated: "profile/sub_id" → {value, seconds}. */
	final Map<String, long[]> rated = new HashMap<String, long[]>();
	/** The answers a page was last shown with: "profile/page" → answers. */
	final Map<String, String> seen = new HashMap<String, String>();

	TaskRoutes(final ApiServer server) {
		super(server);
		server.route("v1/task/complete", true, req -> {
			JsonObject codes = mine().getAsJsonObject("task_codes");
			int code = toInt(req.get("task_id"));
			if (code < codes.get("from").getAsInt() || code > codes.get("to").getAsInt()) {
				return ApiServer.reply(400, "任务不存在");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			List<JsonObject> done = completed.get(req.account.profileId);
			if (done == null) {
				done = new ArrayList<JsonObject>();
				completed.put(req.account.profileId, done);
			}
			for (JsonObject t : done) {
				if (t.get("task_id").getAsInt() == code && t.get("day").getAsString().equals(today)) {
					return ApiServer.reply(400, "今天已经完成过这个任务");
				}
			}
			JsonObject t = new JsonObject();
			t.addProperty("task_id", code);
			t.addProperty("day", today);
			done.add(t);
			return ApiServer.statusData(1);
		});
		server.route("v1/assessment/healthassessment", true, req -> {
			int pid = req.account.profileId;
			JsonObject o = ApiServer.reply(200, "ok");
			o.addProperty("risk", overall(pid));
			o.add("data", diseases(pid, false));
			o.addProperty("health", overall(pid) < 0 ? -1 : fresh(pid, "risk"));
			o.addProperty("sport", answer(pid, mine().get("sport_sub_id").getAsInt()) < 0 ? -1 : fresh(pid, "sport"));
			o.addProperty("nutrition", answer(pid, mine().get("food_sub_id").getAsInt()) < 0 ? -1 : fresh(pid, "food"));
			o.addProperty("progress", progress(pid));
			return o;
		});
		server.route("v1/assessment/risk", true, req -> {
			JsonObject d = page(req, "risk", "风险管理");
			d.addProperty("risk", overall(req.account.profileId));
			d.add("data", diseases(req.account.profileId, true));
			return ApiServer.ok(d);
		});
		server.route("v1/assessment/sport", true, req -> guide(req, "sport", "运动指导"));
		server.route("v1/assessment/food", true, req -> guide(req, "food", "膳食指导"));
		server.route("v1/assessment/progress", true, req -> {
			JsonObject d = page(req, "progress", "问卷完成度");
			JsonArray answered = new JsonArray();
			JsonArray missing = new JsonArray();
			for (JsonElement q : mine().getAsJsonArray("questions")) {
				boolean has = answer(req.account.profileId, q.getAsJsonObject().get("sub_id").getAsInt()) > 0;
				(has ? answered : missing).add(q.getAsJsonObject().get("name"));
			}
			d.addProperty("progress", progress(req.account.profileId));
			d.add("answered", answered);
			d.add("missing", missing);
			return ApiServer.ok(d);
		});
		server.route("v1/assessment/question/", true, req -> {
			JsonObject disease = disease(req.get("disease_id"));
			if (disease == null) {
				return ApiServer.reply(404, "没有这种疾病的评估");
			}
			JsonObject d = page(req, "question", disease.get("name").getAsString() + "评估");
			d.add("disease_id", disease.get("id"));
			for (JsonElement q : mine().getAsJsonArray("questions")) {
				if (q.getAsJsonObject().get("sub_id").equals(disease.get("sub_id"))) {
					d.add("question", q.getAsJsonObject().get("name"));
				}
			}
			d.addProperty("answered", answer(req.account.profileId, disease.get("sub_id").getAsInt()) > 0);
			return ApiServer.ok(d);
		});
		server.route("v1/assessment/result", true, req -> {
			JsonObject disease = disease(req.get("disease_id"));
			if (disease == null) {
				return ApiServer.reply(404, "没有这种疾病的评估");
			}
			JsonObject d = page(req, "result", disease.get("name").getAsString() + "评估");
			d.add("disease_id", disease.get("id"));
			JsonObject row = rate(req.account.profileId, disease);
			d.add("risk", row.get("risk"));
			d.add("time", row.get("time"));
			return ApiServer.ok(d);
		});
	}

	private JsonObject mine() {
		return server.data.getAsJsonObject("tasks");
	}

	/** The stored answer (1 or 2) to a questionnaire, -1 when it was skipped or not answered. */
	private int answer(int pid, int subId) {
		Integer v = server.module(MyCenterRoutes.class).answers.get(pid + "/1/" + subId);
		return v == null || v < 1 || v > 2 ? -1 : v;
	}

	/** One disease row: {disease, diseaseId, risk, time}; risk -1 without an answer. */
	private JsonObject rate(int pid, JsonObject disease) {
		int sub = disease.get("sub_id").getAsInt();
		int value = answer(pid, sub);
		JsonObject row = new JsonObject();
		row.add("disease", disease.get("name"));
		row.add("diseaseId", disease.get("id"));
		row.addProperty("risk", value < 0 ? -1 : disease.getAsJsonArray("risk").get(value - 1).getAsInt());
		long[] when = rated.get(pid + "/" + sub);
		if (value > 0 && (when == null || when[0] != value)) {
			when = new long[] {value, System.currentTimeMillis() / 1000};
			rated.put(pid + "/" + sub, when);
		}
		row.addProperty("time", value < 0 ? 0 : when[1]);
		return row;
	}

	private JsonArray diseases(int pid, boolean ratedOnly) {
		JsonArray list = new JsonArray();
		for (JsonElement e : mine().getAsJsonArray("diseases")) {
			JsonObject row = rate(pid, e.getAsJsonObject());
			if (!ratedOnly || row.get("risk").getAsInt() >= 0) {
				list.add(row);
			}
		}
		return list;
	}

	/** The highest risk of the rated diseases, -1 when none is rated. */
	private int overall(int pid) {
		int risk = -1;
		for (JsonElement e : diseases(pid, true)) {
			risk = Math.max(risk, e.getAsJsonObject().get("risk").getAsInt());
		}
		return risk;
	}

	/** Percent of the questionnaires answered. */
	private int progress(int pid) {
		JsonArray questions = mine().getAsJsonArray("questions");
		int n = 0;
		for (JsonElement q : questions) {
			n += answer(pid, q.getAsJsonObject().get("sub_id").getAsInt()) > 0 ? 1 : 0;
		}
		return n * 100 / questions.size();
	}

	/** All answers of a profile as one text, to tell whether a page saw the current ones. */
	private String answers(int pid) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement q : mine().getAsJsonArray("questions")) {
			sb.append(answer(pid, q.getAsJsonObject().get("sub_id").getAsInt())).append(',');
		}
		return sb.toString();
	}

	/** 1 when the page has not been shown since the answers last changed, else 0. */
	private int fresh(int pid, String page) {
		return answers(pid).equals(seen.get(pid + "/" + page)) ? 0 : 1;
	}

	/** Starts a page's data with its title and marks it seen with the current answers. */
	private JsonObject page(ApiServer.Req req, String name, String title) {
		seen.put(req.account.profileId + "/" + name, answers(req.account.profileId));
		JsonObject d = new JsonObject();
		d.addProperty("title", title);
		return d;
	}

	/** The sport or diet guide: the answer it rests on, or 404 before that questionnaire is answered. */
	private JsonObject guide(ApiServer.Req req, String name, String title) {
		int value = answer(req.account.profileId, mine().get(name + "_sub_id").getAsInt());
		if (value < 0) {
			return ApiServer.reply(404, "请先完成问卷");
		}
		JsonObject d = page(req, name, title);
		d.addProperty("answer", value);
		return ApiServer.ok(d);
	}

	private JsonObject disease(String id) {
		for (JsonElement e : mine().getAsJsonArray("diseases")) {
			if (e.getAsJsonObject().get("id").getAsInt() == toInt(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
