/*
 * Collects device and app facts for request cookies and reports, and signs parameter maps with an
 * MD5 digest. The constructor stores the application context in a static field that every instance
 * and static method reads, so one instance must be constructed before any static method such as
 * getGID, getMetaDataValue or getLocalMacAddress is called. getReportSign passes the report
 * parameters and the report secret to sign, which sorts, joins and hashes them.
 */
package cn.garrotro.quanjia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The device and app facts that requests send (cookie, report), and the parameter signatures.
 */
public class DeviceInfoUtil {

	private static Context context;

	public DeviceInfoUtil(Context ctx) {
		// Each new instance replaces the shared field; taking the application context means the
		// field never holds the caller's activity.
		context = ctx.getApplicationContext();
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getOSname() {
		return "android";
	}

	public String getOSversion() {
		return Build.VERSION.RELEASE;
	}

	public String getShengChanChangShang() {
		return Build.MANUFACTURER;
	}

	public String getMobileModelName() {
		return Build.MODEL;
	}

	/** This install's device id, made once and kept. */
	public static String getGID() {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		// The first call makes a 32-digit hex id from a random UUID with its dashes removed and
		// commits it synchronously; later calls read the stored value, so the id lasts until the
		// app's data is cleared.
		String gid = sp.getString("gid", null);
		if (gid == null) {
			gid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("gid", gid).commit();
		}
		return gid;
	}

	public static String getMetaDataValue(String key, String def) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key falls back to def; numeric or boolean values are
			// turned into text by toString.
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			return value == null ? def : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Empty when the Wi-Fi service or its connection info is unavailable.
		return info == null ? "" : info.getMacAddress();
	}

	public static boolean isEmulater() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("SDK");
	}

	/** Signs the device report's parameters. */
	public static String getReportSign(HashMap<String, String> params) {
		return sign(params, Constant.PARAMS_REPORT_SECRET);
	}

	/**
	 * MD5 (lower-case hex) of the parameters sorted by name as "k=v&k=v" followed by the secret;
	 * a "sign" entry is left out.
	 */
	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders keys by natural String order, e.g. {b=2, a=1, sign=x} gives
		// "a=1&b=2", and the secret is then appended with no separator.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(e.getKey())) {
				// A null value is appended as the text "null".
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		sb.append(secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// %02x keeps leading zeros, so each of the 16 digest bytes gives two digits and
				// the result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked digest and encoding exceptions are rethrown unchecked, so callers need no
			// try block.
			throw new IllegalStateException(e);
		}
	}
}
