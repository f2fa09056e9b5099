/*
 * Builds request signatures for one fixed app identity and posts a signed form to a URL. The
 * constructor fixes the app id, platform, version and channel. getSign merges these four into a
 * copy of the caller's params and passes the map, with Constant.PARAMS_SECRET, to the util
 * package's sign. httpUrlConnection signs only the params it is given, using getReportSign, and
 * sends them as a UTF-8 form body. Neither method changes the caller's map.
 */
package cn.garrotro.deviceinfo;

import android.content.Context;

import cn.garrotro.quanjia.util.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs account requests for this app, version and channel, and posts the device report.
 */
public class DeviceInfoUtil {

	private final Context context;
	private final int appid;
	private final int plat;
	private final String sver;
	private final String channel;
	private Boolean isReal = true;

	public DeviceInfoUtil(Context context, int appid, int plat, String sver, String channel) {
		this.context = context;
		this.appid = appid;
		this.plat = plat;
		this.sver = sver;
		this.channel = channel;
	}

	public void set_isReal(Boolean isReal) {
		this.isReal = isReal;
	}

	/** The sign of params together with this app id, platform, version and channel. */
	public String getSign(HashMap<String, String> params) {
		// Copying first keeps the caller's map unchanged. The four fixed keys are put afterwards,
		// so they overwrite any same-named entries in params; a caller's own "appid" never reaches
		// the sign.
		Map<String, String> all = new HashMap<String, String>(params);
		all.put("appid", String.valueOf(appid));
		all.put("plat", String.valueOf(plat));
		all.put("sver", sver);
		all.put("pn", channel);
		return cn.garrotro.quanjia.util.DeviceInfoUtil.sign(all, Constant.PARAMS_SECRET);
	}

	/**
	 * Posts params as "k=v&...&sign=" with the report sign; returns the reply's lines joined with
	 * "\n" on HTTP 200, otherwise null.
	 */
	public String httpUrlConnection(String pathUrl, HashMap<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(pathUrl).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Every pair ends with '&', so the sign field follows directly: {a=1} gives
				// "a=1&sign=...". Keys and values go into the body exactly as given.
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			sb.append("sign=").append(cn.garrotro.quanjia.util.DeviceInfoUtil.getReportSign(params));
			byte[] body = sb.toString().getBytes("utf8");
			// The length is the byte count of the UTF-8 body, not its character count, so
			// multi-byte characters are counted in full.
			conn.setRequestProperty("Content-length", "" + body.length);
			conn.setRequestProperty("Charset", "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			StringBuilder data = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf8"));
			String line;
			while ((line = reader.readLine()) != null) {
				data.append(line).append("\n");
			}
			reader.close();
			return data.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
