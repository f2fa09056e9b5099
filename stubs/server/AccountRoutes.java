package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Endpoints of login, registration, profile, password and third-party sign-in, and the picture
 * store that stands in for the object storage the app uploads avatars to.
 * The SMS gateway is not rebuilt: a code "sent" is kept in {@link #codes} and logged.
 * Signed requests are checked as the app's DeviceInfoUtil.getSign makes them: the signed fields
 * plus the cookie's appid, plat, sver and pn, then data.json secrets.params.
 */
public class AccountRoutes extends ApiServer.Module {

	/** The last SMS code sent, by "verify_type/mobile" (1 register, 2 password reset, 3 bind). */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Accounts linked to a third-party sign-in, by "login_type/open_id". */
	public final Map<String, ApiServer.Account> thirdParty = new HashMap<String, ApiServer.Account>();
	private final Random random = new Random();

	AccountRoutes(final ApiServer server) {
		super(server);
		server.route("v1/user/loginout", true, req -> {
			server.tokens.remove(req.account.token);
			req.account.token = null;
			return ApiServer.statusData(1);
		});
		server.route("v1/user/login", false, req -> {
			ApiServer.Account a = find(req.get("user_name"));
			if (a == null || a.password == null || !a.password.equals(req.get("password"))) {
				return ApiServer.reply(40001, "用户名或密码错误");
			}
			return loggedIn(a);
		});
		server.route("v1/user/verifycode", false, req -> {
			String mobile = req.get("mobile");
			String type = req.get("verify_type");
			boolean taken = withMobile(mobile) != null;
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return ApiServer.reply(40001, "手机号码格式错误");
			} else if (("1".equals(type) || "3".equals(type)) && taken) {
				return ApiServer.reply(40001, "该手机号已被注册");
			} else if ("2".equals(type) && !taken) {
				return ApiServer.reply(40001, "该手机号未注册");
			} else if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
				return ApiServer.reply(40001, "验证类型错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + "/" + mobile, code);
			System.out.println("[sms] to " + mobile + " (verify_type " + type + "): code " + code);
			return ApiServer.statusData(1);
		});
		server.route("v1/user/mobilereg", false, req -> {
			String mobile = req.get("mobile");
			if (!signed(req, "mobile", "password", "verify_code", "timestamp")) {
				return ApiServer.reply(40003, "签名错误");
			} else if (!codeMatches(req, "1", mobile)) {
				return ApiServer.reply(40002, "验证码错误");
			} else if (find(mobile) != null) {
				return ApiServer.reply(40001, "该手机号已被注册");
			}
			ApiServer.Account a = server.register(mobile, req.get("password"));
			a.info.addProperty("mobile", mobile);
			return loggedIn(a);
		});
		server.route("v1/user/reg", false, req -> {
			String name = req.get("account_name");
			if (!signed(req, "account_name", "password", "timestamp")) {
				return ApiServer.reply(40003, "签名错误");
			} else if (find(name) != null) {
				return ApiServer.reply(40001, "用户名已存在");
			}
			ApiServer.Account a = server.register(name, req.get("password"));
			a.info.addProperty("nickname", name);
			return loggedIn(a);
		});
		server.route("v1/user/userinfo/query", true, req -> ApiServer.ok(user(req.account)));
		server.route("v1/user/userinfo/update", true, req -> {
			JsonObject info = req.account.info;
			try {
				for (String f : new String[] {"nickname", "birth"}) {
					if (req.get(f) != null) {
						info.addProperty(f, req.get(f));
					}
				}
				for (String f : new String[] {"sex", "height"}) {
					if (req.get(f) != null) {
						info.addProperty(f, (int) Double.parseDouble(req.get(f)));
					}
				}
				if (req.get("weight") != null) {
					info.addProperty("weight", Double.parseDouble(req.get("weight")));
				}
			} catch (NumberFormatException e) {
				return ApiServer.reply(40001, "资料格式错误");
			}
			return ApiServer.statusData(1);
		});
		server.route("v1/user/bindmobile", true, req -> {
			String mobile = req.get("mobile");
			if (!codeMatches(req, "3", mobile)) {
				return ApiServer.reply(40002, "验证码错误");
			} else if (withMobile(mobile) != null) {
				return ApiServer.reply(40001, "该手机号已被注册");
			}
			req.account.info.addProperty("mobile", mobile);
			return ApiServer.statusData(1);
		});
		server.route("v1/user/passwordreset", false, req -> {
			ApiServer.Account a = withMobile(req.get("mobile"));
			if (a == null || !codeMatches(req, "2", req.get("mobile"))) {
				return ApiServer.reply(40002, "验证码错误");
			}
			a.password = req.get("password");
			return ApiServer.statusData(1);
		});
		server.route("v1/user/password", true, req -> {
			if (req.account.password == null || !req.account.password.equals(req.get("old_pwd"))) {
				return ApiServer.reply(40001, "原密码错误");
			}
			req.account.password = req.get("new_pwd");
			return ApiServer.statusData(1);
		});
		server.route("v1/user/headpic", true, req -> {
			req.account.info.addProperty("headpic", req.get("headpic"));
			return ApiServer.statusData(1);
		});
		server.route("v1/user/thirdparty/reg", false, req -> {
			if (!signed(req, "open_id", "thirdparty_token", "login_type", "timestamp")) {
				return ApiServer.reply(40003, "签名错误");
			}
			String key = req.get("login_type") + "/" + req.get("open_id");
			ApiServer.Account a = thirdParty.get(key);
			if (a == null) {
				a = server.register("sso" + key, null);
				a.info.addProperty("nickname", req.get("nickname"));
				a.info.addProperty("headpic", req.get("headpic"));
				a.info.addProperty("sex", Integer.parseInt(req.get("sex")));
				thirdParty.put(key, a);
			}
			return loggedIn(a);
		});
		server.route("v1/user/thirdparty/bind", false, req -> {
			if (!signed(req, "open_id", "thirdparty_token", "login_type", "login_name", "login_token", "timestamp")) {
				return ApiServer.reply(40003, "签名错误");
			}
			ApiServer.Account a = find(req.get("login_name"));
			if (a == null || a.password == null || !a.password.equals(req.get("login_token"))) {
				return ApiServer.reply(40001, "用户名或密码错误");
			}
			thirdParty.put(req.get("login_type") + "/" + req.get("open_id"), a);
			return loggedIn(a);
		});
		// The picture store of UploadRequest: keeps the file and answers the URL it is served at.
		server.route("v1/upload/pic", false, req -> {
			if (req.files.isEmpty()) {
				return ApiServer.reply(40001, "没有文件");
			}
			JsonObject d = new JsonObject();
			d.addProperty("url", server.storeUpload(req.files.values().iterator().next()));
			return ApiServer.ok(d);
		});
	}

	/** The account whose name, or else whose bound mobile, is login. */
	private ApiServer.Account find(String login) {
		ApiServer.Account a = server.accounts.get(login);
		return a != null ? a : withMobile(login);
	}

	private ApiServer.Account withMobile(String mobile) {
		for (ApiServer.Account a : server.accounts.values()) {
			JsonElement m = a.info.get("mobile");
			if (mobile != null && m != null && !m.isJsonNull() && mobile.equals(m.getAsString())) {
				return a;
			}
		}
		return null;
	}

	/** The profile as the app's User bean reads it, with the account's token. */
	private static JsonObject user(ApiServer.Account a) {
		JsonObject u = a.info.deepCopy();
		u.addProperty("token", a.token);
		return u;
	}

	private JsonObject loggedIn(ApiServer.Account a) {
		server.login(a);
		return ApiServer.ok(user(a));
	}

	/** Whether verify_code is the code last sent to mobile for that verify type; a match uses it up. */
	private boolean codeMatches(ApiServer.Req req, String type, String mobile) {
		String code = codes.get(type + "/" + mobile);
		if (code == null || !code.equals(req.get("verify_code"))) {
			return false;
		}
		codes.remove(type + "/" + mobile);
		return true;
	}

	private boolean signed(ApiServer.Req req, String... fields) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String f : fields) {
			p.put(f, req.get(f));
		}
		for (String c : new String[] {"appid", "plat", "sver", "pn"}) {
			p.put(c, req.cookies.get(c));
		}
		String secret = server.data.getAsJsonObject("secrets").get("params").getAsString();
		return ApiServer.sign(p, secret).equals(req.get("sign"));
	}
}
