package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Replacement for the app's back end (not the real service): a small HTTP server on a free
 * loopback port that answers the app's API paths from what it was sent and from stubs/data.json.
 * The JVM proxy setting (http.proxyHost/http.proxyPort) sends every HttpURLConnection request of
 * the app to it, whatever host the app names; it answers by path. Data lives in memory.
 */
public class ApiServer {

	/** One request as the server sees it: path, parameters (query and form), cookie values. */
	public static class Req {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> cookies = new HashMap<String, String>();
		/** Uploaded files of a multipart request, by file name. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public Account account;

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	/** A registered account with its profile fields and login token. */
	public static class Account {
		public int profileId;
		public String name;
		public String password;
		public String token;
		public final JsonObject info = new JsonObject();
	}

	interface Handler {
		JsonObject handle(Req req) throws Exception;
	}

	/** The endpoints of one part of the app; each part keeps its own store. */
	abstract static class Module {
		final ApiServer server;

		Module(ApiServer server) {
			this.server = server;
		}
	}

	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Boolean> needsToken = new HashMap<String, Boolean>();
	final JsonObject data;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Account> tokens = new HashMap<String, Account>();
	/** What each profile uploaded, by kind ("bp", "bg", "sport", "sleep", "weight"), oldest first. */
	final Map<String, List<JsonObject>> records = new HashMap<String, List<JsonObject>>();
	private final Map<Class<?>, Module> modules = new HashMap<Class<?>, Module>();
	/** Stored uploads, served back under http://files.example/f/ID. */
	final List<byte[]> uploads = new ArrayList<byte[]>();
	/** Every request handled, oldest first. */
	public final List<Req> log = new ArrayList<Req>();
	private int nextProfileId = 1000;

	public ApiServer() throws IOException {
		data = loadData();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		for (Module m : new Module[] {new HomeRoutes(this), new AccountRoutes(this), new MyCenterRoutes(this),
				new BloodPressureRoutes(this), new BloodGlucoseRoutes(this), new SportsRoutes(this),
				new SlimmingRoutes(this), new RegisteringRoutes(this), new ConsultRoutes(this),
				new ElderCareRoutes(this), new ChildRoutes(this), new CommunityRoutes(this), new TaskRoutes(this)}) {
			modules.put(m.getClass(), m);
		}
	}

	/** The module of that class, for tests that look into its store. */
	@SuppressWarnings("unchecked")
	public <T> T module(Class<T> type) {
		return (T) modules.get(type);
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public synchronized String storeUpload(byte[] bytes) {
		uploads.add(bytes);
		return "http://files.example/f/" + (uploads.size() - 1);
	}

	/** The records of one kind a profile uploaded (a live list). */
	public synchronized List<JsonObject> records(int profileId, String kind) {
		String key = profileId + "/" + kind;
		List<JsonObject> list = records.get(key);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			records.put(key, list);
		}
		return list;
	}

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public ApiServer start() {
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private static JsonObject loadData() throws IOException {
		File f = new File("stubs/data.json");
		InputStream in = f.exists() ? new FileInputStream(f) : ApiServer.class.getResourceAsStream("/data.json");
		try {
			return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	void route(String path, boolean tokenNeeded, Handler handler) {
		routes.put(path, handler);
		needsToken.put(path, tokenNeeded);
	}

	/** A 200 reply whose data is {"status": flag}, the shape of the app's status helpers. */
	static JsonObject statusData(int flag) {
		JsonObject d = new JsonObject();
		d.addProperty("status", flag);
		return ok(d);
	}

	/** Adds an account as registration would; used by the account routes and by tests. */
	public Account register(String name, String password) {
		Account a = new Account();
		a.profileId = nextProfileId++;
		a.name = name;
		a.password = password;
		a.info.addProperty("account_name", name);
		a.info.addProperty("profile_id", a.profileId);
		a.info.addProperty("level", "1");
		accounts.put(name, a);
		return a;
	}

	/** Gives the account a new token, as a login does. */
	public String login(Account a) {
		if (a.token != null) {
			tokens.remove(a.token);
		}
		a.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(a.token, a);
		return a.token;
	}

	static JsonObject ok(JsonElement d) {
		JsonObject o = reply(200, "ok");
		o.add("data", d);
		return o;
	}

	static JsonObject reply(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	/** MD5 (hex) of the parameters but "sign", sorted by name as "k=v&k=v", then the secret. */
	static String sign(Map<String, String> params, String secret) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((sb + secret).getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private void serve(HttpExchange ex) throws IOException {
		JsonObject out;
		int code = 200;
		try {
			URI uri = URI.create(ex.getRequestURI().toString());
			String path = uri.getPath().replaceFirst("^/+", "");
			Req req = new Req(ex.getRequestMethod(), path);
			parseForm(uri.getRawQuery(), req.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/")) {
				parseForm(new String(body, "UTF-8"), req.params);
			} else if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
			}
			if (path.startsWith("f/")) {
				byte[] file;
				synchronized (this) {
					file = uploads.get(Integer.parseInt(path.substring(2)));
				}
				ex.sendResponseHeaders(200, file.length);
				ex.getResponseBody().write(file);
				ex.getResponseBody().close();
				return;
			}
			String cookie = ex.getRequestHeaders().getFirst("cookie");
			if (cookie != null) {
				for (String pair : cookie.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						req.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
			synchronized (this) {
				log.add(req);
				Handler h = routes.get(path);
				if (h == null) {
					code = 404;
					out = reply(404, "no such path: " + path);
				} else {
					String token = req.get("token");
					req.account = token == null ? null : tokens.get(token);
					if ((token != null || needsToken.get(path)) && req.account == null) {
						out = reply(40008, "login expired");
					} else {
						out = h.handle(req);
					}
				}
			}
		} catch (Exception e) {
			out = reply(500, String.valueOf(e));
		}
		byte[] bytes = new Gson().toJson(out).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Splits a multipart body: fields go to the parameters, files (parts with a filename) to files. */
	private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				req.files.put(file.group(1), content.getBytes("ISO-8859-1"));
			} else if (name.find()) {
				req.params.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
