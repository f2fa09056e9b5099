package cn.garrotro.quanjia.ui.bloodglucose;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blood-glucose tests: readings reach the server the way a meter or another phone sends them,
 * through its own endpoints.
 */
abstract class BloodGlucoseCase extends ServerTestCase {

	/** POSTs a form to the server as a client would, answering the reply. */
	protected static JsonObject post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.URL_API_HOST + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** A reading uploaded for the user (device_no "-1": typed in; another: from that meter). */
	protected static JsonObject upload(User u, String value, int period, long time, String deviceNo) throws Exception {
		return post("v1/bg/upload", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "device_sn", deviceNo,
				"device_no", deviceNo, "glucose_value", value, "part_of_day", "" + period, "measure_time", "" + time);
	}
}
