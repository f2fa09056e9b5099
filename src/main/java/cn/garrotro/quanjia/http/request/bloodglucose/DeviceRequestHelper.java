/*
 * Parses replies for two actions and passes the result to notifyDataChanged under the same action.
 * A device-list action yields a list of BGlucoseDeviceInfo, each mapped by Gson from an element of
 * "data". The TAG_SETSTATE action yields the integer "status". Any other action, or a null body,
 * still notifies, with a null object.
 */
package cn.garrotro.quanjia.http.request.bloodglucose;

import android.content.Context;

import cn.garrotro.quanjia.bean.bloodglucose.BGlucoseDeviceInfo;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseBindDeviceActivity;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequestHelper extends RequestHelper {
	/**
	 * Reused by every pareseDeviceInfo call, so no new Gson is built per element.
	 */
	private Gson gson = new Gson();

	public DeviceRequestHelper(Context context, String action) {
		super(context, action);
	}

	@Override
	protected void disposeVolleyError(VolleyError volleyError) {
		// A null error is reported as the text "NULL" rather than being dereferenced.
		notifyErrorHappened("errorCode", volleyError == null ? "NULL"
				: volleyError.getMessage());
	}

	@Override
	protected void disposeResponse(String action, String response) {
		TLog.i("test", "tag=======" + action + "--response=======" + response);
		Object object = null;
		if (response != null) {
			if (Action.GET_BGLUCOSE_DEVICE_LIST.equals(action)) {
				object = pareseDeviceInfo(response);
			} else if (BloodGlucoseBindDeviceActivity.TAG_SETSTATE
					.equals(action)) {
				object = parseDeviceSet(response);
			}
		}
		// Reached on every response, so the receiver can get null for an unmatched action or a
		// null body.
		notifyDataChanged(action, object);
	}

	/**
	 * Returns an empty list, never null, when status is not 200 or parsing fails at the start;
	 * elements mapped before a failure stay in the list. Example: a "data" array whose second
	 * entry is not an object gives a one-element list, because getJSONObject throws on that entry.
	 */
	private List<BGlucoseDeviceInfo> pareseDeviceInfo(String json) {
		List<BGlucoseDeviceInfo> list = new ArrayList<BGlucoseDeviceInfo>();
		try {
			JSONObject obj = new JSONObject(json);
			// optInt gives 0 when "status" is missing, so a missing status counts as a non-200
			// reply.
			if (obj.optInt("status") == 200) {
				JSONArray array = obj.optJSONArray("data");
				// The code only reaches here if status is 200, and it expects "data" to be an array;
				// a missing array makes optJSONArray return null and the list stays empty.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject json_object = array.getJSONObject(i);
					BGlucoseDeviceInfo deviceInfo = gson.fromJson(
							json_object.toString(), BGlucoseDeviceInfo.class);
					list.add(deviceInfo);
				}
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
		}
		TLog.i("test", list.toString());
		return list;
	}

	/**
	 * Returns -1 only when the body is not valid JSON; a valid object without "status" gives 0
	 * from optInt.
	 */
	private int parseDeviceSet(String json) {
		int status = -1;
		try {
			JSONObject obj = new JSONObject(json);
			status = obj.optInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
}
