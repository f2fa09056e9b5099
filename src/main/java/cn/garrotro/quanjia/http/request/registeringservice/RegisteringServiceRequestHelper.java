/*
 * Converts a registering-service reply into either a data notification or an error notification,
 * both sent through methods inherited from RequestHelper. disposeResponse parses the body as JSON
 * and branches on its integer "status" field. disposeVolleyError handles failed requests.
 */
package cn.garrotro.quanjia.http.request.registeringservice;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteringServiceRequestHelper extends RequestHelper{

	public RegisteringServiceRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		// A null error is reported with the text "NULL" instead of a message.
		notifyErrorHappened("errorCode", error == null?"NULL":error.getMessage());
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jobject = new JSONObject(response);
				// Only a status of exactly 200 is success; any other value, such as 500, sends the
				// server's "msg" text under this tag.
				if (jobject.getInt("status") == 200) {
					notifyDataChanged(tag, jobject);
				}
				else {
					notifyErrorHappened(tag, jobject.getString("msg"));
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
				// Reached when the body is not JSON or lacks "status" or "msg"; the cause goes
				// only to the stack trace.
				notifyErrorHappened("errorCode", "errorMessage");
			}
		}
		else {
			notifyErrorHappened("Response is null!", "Response is null!");
		}
	}

}
