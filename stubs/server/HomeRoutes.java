package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the start chain and the home tab: start-up info, the device report, banners,
 * feedback.
 */
public class HomeRoutes extends ApiServer.Module {

	/** The last device report of each device id. */
	public final Map<String, Map<String, String>> reports = new HashMap<String, Map<String, String>>();
	/** Feedback texts, oldest first. */
	public final List<String> feedback = new ArrayList<String>();
	/** The published upgrade record (loaded from data.json "upgrade"), sent with the start-up info. */
	public final JsonObject upgrade;
	/** The splash ad (loaded from data.json "start_imgs"), sent with the start-up info unless null. */
	public JsonElement startImgs;

	HomeRoutes(final ApiServer server) {
		super(server);
		upgrade = server.data.getAsJsonObject("upgrade").deepCopy();
		startImgs = server.data.get("start_imgs");
		server.route("v1/application/init", false, req -> {
			JsonObject d = new JsonObject();
			d.add("start_imgs", startImgs);
			d.add("upgrade", upgrade);
			return ApiServer.ok(d);
		});
		server.route("v1/application/report", false, req -> {
			boolean valid = ApiServer.sign(req.params, server.data.getAsJsonObject("secrets").get("report").getAsString())
					.equals(req.get("sign"));
			if (valid) {
				reports.put(req.get("gid"), new HashMap<String, String>(req.params));
			}
			return ApiServer.statusData(valid ? 1 : 0);
		});
		server.route("v1/banner/list", false, req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : server.data.getAsJsonArray("banners")) {
				if (e.getAsJsonObject().get("type").getAsString().equals(req.get("type"))) {
					list.add(e);
				}
			}
			return ApiServer.ok(list);
		});
		server.route("v1/feedback", false, req -> {
			feedback.add(req.get("content"));
			return ApiServer.statusData(1);
		});
	}
}
