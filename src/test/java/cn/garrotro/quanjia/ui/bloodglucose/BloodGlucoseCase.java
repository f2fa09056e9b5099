package cn.garrotro.quanjia.ui.bloodglucose;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

/**
 * Blood-glucose tests: readings reach the server the way a meter or another phone sends them,
 * through its own endpoints.
 */
abstract class BloodGlucoseCase extends ServerTestCase {

	/** A reading uploaded for the user (device_no "-1": typed in; another: from that meter). */
	protected static JsonObject upload(User u, String value, int period, long time, String deviceNo) throws Exception {
		// The same deviceNo goes into both device_sn and device_no. measure_time is in
		// milliseconds, as callers pass offsets from currentTimeMillis.
		return post("v1/bg/upload", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "device_sn", deviceNo,
				"device_no", deviceNo, "glucose_value", value, "part_of_day", "" + period, "measure_time", "" + time);
	}
}
