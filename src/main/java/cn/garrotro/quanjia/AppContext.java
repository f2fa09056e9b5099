/*
 * Serves as the process-wide application object. onCreate stores the instance for the static
 * getAppContext and sets up the request queue and image loader. The logged-in user is kept as Gson
 * JSON in one preferences file, and free-form properties are kept in another. isLogin,
 * getLoginUid, synCookies and Logout all go through that stored user. getJSONObject and postResult
 * make blocking HTTP calls that share readAll. getJSONObject can also answer from a private data
 * file named by its cache key.
 */
package cn.garrotro.quanjia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import cn.garrotro.quanjia.bean.Result;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.http.RequestManager;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the login, the app's properties and the blocking HTTP calls, and sets up
 * the request queue and the image loader at start-up.
 */
public class AppContext extends Application {

	private static final String PREFS_USER = "login_user";
	private static final String PREFS_CONFIG = "app_config";

	private static AppContext appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns null until this line has run.
		appContext = this;
		RequestManager.init(this);
		MyImageLoader.createImgLoader(this, null);
	}

	public static AppContext getAppContext() {
		return appContext;
	}

	/** True when the device runs at least the given API level. */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public void saveLoginInfo(User user) {
		// commit writes synchronously, so a getLoginInfo that follows at once already sees the new
		// user.
		getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit().putString("user", new Gson().toJson(user)).commit();
	}

	/** The logged-in user, or an empty User when nobody is logged in. */
	public User getLoginInfo() {
		String json = getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString("user", null);
		// A new User is returned instead of null, so callers such as isLogin and getLoginUid can
		// chain getters without a null check.
		return json == null ? new User() : new Gson().fromJson(json, User.class);
	}

	public boolean isLogin() {
		String token = getLoginInfo().getToken();
		// A stored user with a null or empty token counts as logged out.
		return token != null && token.length() > 0;
	}

	public int getLoginUid() {
		return getLoginInfo().getProfile_id();
	}

	public void Logout() {
		// Clearing the whole file removes the user; the cookie clean-up then drops the token
		// cookies that synCookies set.
		getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit().clear().commit();
		cleanCookie();
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getProperty(String key) {
		return getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).getString(key, null);
	}

	/** Whether the app checks for an update when the home screen opens. */
	public boolean isCheckUp() {
		// Only the exact string "false" turns the check off. A missing property gives null, which
		// means the check stays on.
		return !"false".equals(getProperty("perf_checkup"));
	}

	/** Hands the app's device cookies to the WebView for the given page. */
	public void synCookies(Context context, String url) {
		DeviceInfoUtil deviceinfo = new DeviceInfoUtil(this);
		// The sync manager instance must exist before getInstance is called at the end of this
		// method.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "appid=" + Constant.APPID);
		cookieManager.setCookie(url, "plat=" + Constant.PLAT);
		cookieManager.setCookie(url, "gid=" + DeviceInfoUtil.getGID());
		cookieManager.setCookie(url, "sver=" + deviceinfo.getAppVersion());
		cookieManager.setCookie(url, "sys=" + deviceinfo.getOSname());
		cookieManager.setCookie(url, "sysver=" + deviceinfo.getOSversion());
		cookieManager.setCookie(url, "pn=" + DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
		cookieManager.setCookie(url, "mfo=" + deviceinfo.getShengChanChangShang());
		cookieManager.setCookie(url, "mfov=" + deviceinfo.getMobileModelName());
		// The token and profile_id cookies are added only for a logged-in user, so a WebView page
		// can tell guests apart by their absence.
		if (isLogin()) {
			cookieManager.setCookie(url, "token=" + getLoginInfo().getToken());
			cookieManager.setCookie(url, "profile_id=" + getLoginUid());
		}
		CookieSyncManager.getInstance().sync();
	}

	public void cleanCookie() {
		// createInstance has to come before CookieManager is used, as in synCookies.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}

	public void clearAppCache() {
		deleteDir(getCacheDir());
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}

	private void deleteDir(File dir) {
		// listFiles returns null for a missing path or a plain file, and that null ends the
		// recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are removed first because File.delete fails on a non-empty directory. The
			// top directory itself is kept; only its contents go.
			if (f.isDirectory()) {
				deleteDir(f);
			}
			f.delete();
		}
	}

	public void deleteDatafile(String name) {
		deleteFile(name);
	}

	/**
	 * GETs url with params and parses the JSON reply. With a cache key the reply is kept in a data
	 * file, and that copy answers while offline unless a refresh is asked for.
	 */
	public JSONObject getJSONObject(String cacheKey, String url, boolean isRefresh, HashMap<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		// The cache answers only when there is a key, no refresh was asked for and there is no
		// network. If no cached file exists yet, openFileInput throws and the exception reaches
		// the caller.
		if (cacheKey != null && !isRefresh && !isNetworkConnected()) {
			return new JSONObject(new String(readAll(openFileInput(cacheKey)), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		String body = new String(readAll(conn.getInputStream()), "UTF-8");
		// The reply is parsed before it is written, so a body that is not JSON throws and never
		// replaces the cached copy.
		JSONObject json = new JSONObject(body);
		if (cacheKey != null) {
			FileOutputStream out = openFileOutput(cacheKey, MODE_PRIVATE);
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		return json;
	}

	/**
	 * Uploads files as multipart/form-data under fileField with params as form fields. The Result
	 * carries the reply's status and msg, and its object is the uploaded file's URL.
	 */
	public Result postResult(String url, HashMap<String, Object> params, String fileField, Map<String, File> files) throws Exception {
		// The timestamp makes the boundary unlikely to appear inside the file bytes.
		String boundary = "----quanjia" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory; readAll closes the file stream.
				out.write(readAll(new FileInputStream(e.getValue())));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing boundary with trailing "--" ends the multipart body. The server reply is
		// read only after the output stream is closed.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		JSONObject json = new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
		Result result = new Result();
		result.setCode(json.optInt("status"));
		result.setMessage(json.optString("msg"));
		JSONObject data = json.optJSONObject("data");
		// The object is the "url" string inside "data", or null when the reply has no "data"
		// object.
		result.setObject(data == null ? null : data.optString("url"));
		return result;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reading stops when read returns -1 at end of stream. The stream is closed here, so
		// callers must not reuse it.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
