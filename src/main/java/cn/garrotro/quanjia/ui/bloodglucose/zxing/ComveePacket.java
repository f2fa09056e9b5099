package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON reply of the device server: res_code (0 = success), res_msg and the rest of the body.
 */
public class ComveePacket extends JSONObject {

	public ComveePacket(String json) throws JSONException {
		super(json);
	}

	public static ComveePacket fromJsonString(byte[] b) throws Exception {
		return new ComveePacket(new String(b, "UTF-8"));
	}

	public int getResultCode() {
		// A missing or non-numeric res_code reads as -1, so it never passes for success (0).
		return optInt("res_code", -1);
	}

	public String getResultMsg() {
		return optString("res_msg");
	}
}
