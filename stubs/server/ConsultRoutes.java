package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of doctor consultation, and the upload host of the consultation service
 * (files/upload/, an outside host the app posts pictures and recordings to). Departments and
 * doctors come from the "consult" entry of the data file. Questions and their messages are kept
 * here. The doctors' side is not rebuilt: a doctor's reply is added only through {@link #reply}
 * and a question is closed for rating only through {@link #close} (calls of the server's owner).
 * Every account is a free member (member_status 1) and may ask "free_per_month" questions a month.
 * problem_status: 1 waiting, 2 new reply, 3 replied (read), 4 to be rated, 5 rated.
 */
public class ConsultRoutes extends ApiServer.Module {

	/** Every question, oldest first: problem_id, profile_id, title, age, sex, clinic_name, time,
	 * problem_status, messages (reply_type 2 the asker, 1 a doctor), assess. */
	public final List<JsonObject> questions = new ArrayList<JsonObject>();

	ConsultRoutes(final ApiServer server) {
		super(server);
		server.route("files/upload/", false, req -> {
			String type = req.get("type");
			if (req.files.isEmpty() || !"image".equals(type) && !"audio".equals(type)) {
				return ApiServer.reply(40001, "上传失败");
			}
			// The name tells the app's players what the file is (the app picks by extension).
			JsonObject d = new JsonObject();
			d.addProperty("url", server.storeUpload(req.files.values().iterator().next())
					+ "?name=file." + ("audio".equals(type) ? "amr" : "jpg"));
			return ApiServer.ok(d);
		});
		server.route("v1/consult/question/index", true, req -> {
			JsonObject d = new JsonObject();
			d.addProperty("member_status", 1);
			d.addProperty("member_tips", "免费会员本月还可提问" + left(req.account.profileId) + "次，升级会员不限次数");
			d.add("clinicArr", consult().get("clinics"));
			return ApiServer.ok(d);
		});
		server.route("v1/consult/question/ask", true, req -> {
			String content = req.get("content") == null ? "" : req.get("content").trim();
			JsonObject clinic = clinic(req.get("clinic_id"));
			if (content.length() < 10) {
				return ApiServer.reply(40001, "问题描述不能少于10个字");
			} else if (!str(req.get("age")).matches("\\d{1,3}") || Integer.parseInt(req.get("age")) > 120) {
				return ApiServer.reply(40001, "请输入正确年龄值");
			} else if (!"1".equals(req.get("gender")) && !"2".equals(req.get("gender"))) {
				return ApiServer.reply(40001, "性别错误");
			} else if (clinic == null && !"0".equals(req.get("clinic_id"))) {
				return ApiServer.reply(40001, "科室不存在");
			} else if (left(req.account.profileId) <= 0) {
				return ApiServer.reply(40001, "本月免费提问次数已用完，升级会员可继续提问");
			}
			JsonObject q = new JsonObject();
			q.addProperty("problem_id", String.valueOf(questions.size() + 1));
			q.addProperty("profile_id", req.account.profileId);
			q.addProperty("title", content);
			q.addProperty("age", Integer.parseInt(req.get("age")));
			q.addProperty("sex", req.get("gender"));
			q.addProperty("clinic_name", clinic == null ? "" : clinic.get("clinic_name").getAsString());
			q.addProperty("image", str(req.get("image_url")));
			q.addProperty("audio", str(req.get("audio")));
			q.addProperty("member_status", 1);
			q.addProperty("time", System.currentTimeMillis());
			q.addProperty("problem_status", 1);
			q.add("messages", new JsonArray());
			q.getAsJsonArray("messages").add(message(2, content, req.get("image_url"), req.get("audio")));
			questions.add(q);
			JsonObject d = new JsonObject();
			d.addProperty("problem_id", q.get("problem_id").getAsString());
			return ApiServer.ok(d);
		});
		server.route("v1/consult/question/my", true, req -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject q : questions) {
				if (q.get("profile_id").getAsInt() == req.account.profileId) {
					JsonObject row = q.deepCopy();
					row.remove("messages");
					row.remove("assess");
					mine.add(0, row);
				}
			}
			int pageNo = Math.max(1, Integer.parseInt(req.params.getOrDefault("page_no", "1")));
			int pageSize = Math.max(1, Integer.parseInt(req.params.getOrDefault("page_size", "20")));
			JsonArray page = new JsonArray();
			for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
				page.add(mine.get(i));
			}
			JsonObject d = new JsonObject();
			d.addProperty("total", mine.size());
			d.addProperty("page_no", pageNo);
			d.addProperty("page_size", pageSize);
			d.addProperty("total_pages", (mine.size() + pageSize - 1) / pageSize);
			d.add("dataArr", page);
			return ApiServer.ok(d);
		});
		server.route("v1/consult/question/detail", true, req -> {
			JsonObject q = own(req);
			if (q == null) {
				return ApiServer.reply(40001, "问题不存在");
			} else if (q.get("problem_status").getAsInt() == 2) {
				q.addProperty("problem_status", 3);
			}
			return ApiServer.ok(q.get("messages"));
		});
		server.route("v1/consult/question/add", true, req -> {
			JsonObject q = own(req);
			if (q == null) {
				return ApiServer.reply(40001, "问题不存在");
			} else if (q.get("problem_status").getAsInt() >= 4) {
				return ApiServer.reply(40001, "问题已关闭");
			} else if (str(req.get("content")).isEmpty() && str(req.get("image_url")).isEmpty() && str(req.get("audio_url")).isEmpty()) {
				return ApiServer.reply(40001, "请输入发送内容");
			}
			q.getAsJsonArray("messages").add(message(2, req.get("content"), req.get("image_url"), req.get("audio_url")));
			q.addProperty("problem_status", 1);
			return ApiServer.statusData(1);
		});
		server.route("v1/consult/question/assess", true, req -> {
			JsonObject q = own(req);
			if (q == null) {
				return ApiServer.reply(40001, "问题不存在");
			} else if (q.has("assess")) {
				return ApiServer.reply(40001, "该问题已评价");
			} else if (!answered(q)) {
				return ApiServer.reply(40001, "医生尚未回复，暂不能评价");
			} else if (!str(req.get("star")).matches("[1-5]") || !str(req.get("doctor_help")).matches("[123]|-1")
					|| !str(req.get("doctor_service")).matches("[123]|-1")) {
				return ApiServer.reply(40001, "评价内容错误");
			}
			JsonObject a = new JsonObject();
			for (String k : new String[] {"star", "doctor_help", "doctor_service", "content"}) {
				a.addProperty(k, str(req.get(k)));
			}
			q.add("assess", a);
			q.addProperty("problem_status", 5);
			// The app reads data.status 0 as "rated".
			return ApiServer.statusData(0);
		});
		server.route("v1/consult/doctor", true, req -> {
			JsonObject doc = doctor(req.get("doctor_id"));
			return doc == null ? ApiServer.reply(404, "医生不存在") : ApiServer.ok(doc);
		});
	}

	/** A doctor of the catalogue answers a stored question (the service the app talks to is not
	 * rebuilt; only the server's owner calls this). Answers the message added. */
	public JsonObject reply(String problemId, String doctorId, String content, String imageUrl, String audioUrl) {
		synchronized (server) {
			JsonObject q = question(problemId);
			JsonObject doc = doctor(doctorId);
			if (q == null || doc == null || q.get("problem_status").getAsInt() >= 4) {
				throw new IllegalArgumentException("no open question " + problemId + " or no doctor " + doctorId);
			}
			JsonObject m = message(1, content, imageUrl, audioUrl);
			m.addProperty("doctor_id", doctorId);
			m.addProperty("doctor_name", doc.get("name").getAsString());
			m.addProperty("doctor_title", doc.get("title").getAsString());
			q.getAsJsonArray("messages").add(m);
			q.addProperty("problem_status", 2);
			return m;
		}
	}

	/** The doctor closes an answered question; it then waits for the asker's rating. */
	public void close(String problemId) {
		synchronized (server) {
			JsonObject q = question(problemId);
			if (q == null || !answered(q) || q.has("assess")) {
				throw new IllegalArgumentException("question " + problemId + " cannot be closed");
			}
			q.addProperty("problem_status", 4);
		}
	}

	public JsonObject question(String problemId) {
		for (JsonObject q : questions) {
			if (q.get("problem_id").getAsString().equals(problemId)) {
				return q;
			}
		}
		return null;
	}

	private JsonObject own(ApiServer.Req req) {
		JsonObject q = question(req.get("problem_id"));
		return q != null && q.get("profile_id").getAsInt() == req.account.profileId ? q : null;
	}

	private static boolean answered(JsonObject q) {
		for (JsonElement m : q.getAsJsonArray("messages")) {
			if (m.getAsJsonObject().get("reply_type").getAsInt() == 1) {
				return true;
			}
		}
		return false;
	}

	/** Questions the profile may still ask this month. */
	private int left(int profileId) {
		YearMonth now = YearMonth.now();
		int asked = 0;
		for (JsonObject q : questions) {
			YearMonth at = YearMonth.from(java.time.Instant.ofEpochMilli(q.get("time").getAsLong()).atZone(ZoneId.systemDefault()));
			asked += q.get("profile_id").getAsInt() == profileId && at.equals(now) ? 1 : 0;
		}
		return Math.max(0, consult().get("free_per_month").getAsInt() - asked);
	}

	private static JsonObject message(int replyType, String content, String imageUrl, String audioUrl) {
		JsonObject m = new JsonObject();
		m.addProperty("reply_type", replyType);
		m.addProperty("content", str(content));
		m.addProperty("image_url", str(imageUrl));
		m.addProperty("audio_url", str(audioUrl));
		m.addProperty("time", System.currentTimeMillis());
		return m;
	}

	private JsonObject consult() {
		return server.data.getAsJsonObject("consult");
	}

	private JsonObject clinic(String clinicNo) {
		for (JsonElement c : consult().getAsJsonArray("clinics")) {
			if (c.getAsJsonObject().get("clinic_no").getAsString().equals(clinicNo)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject doctor(String doctorId) {
		for (JsonElement d : consult().getAsJsonArray("doctors")) {
			if (d.getAsJsonObject().get("doctor_id").getAsString().equals(doctorId)) {
				return d.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
