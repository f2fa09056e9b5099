/*
 * Routes a city-selection reply to a data notification or an error notification inherited from
 * RequestHelper. disposeResponse parses the body as JSON and branches on its integer "status"
 * field, and disposeVolleyError covers failed requests.
 */
package cn.garrotro.quanjia.http.request.registeringservice;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityRequestHelper extends RequestHelper{

	public SelectCityRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		// When no error object is given, "NULL" is passed as the message.
		notifyErrorHappened("errorCode", error == null?"NULL":error.getMessage());
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jobject = new JSONObject(response);
				// Success requires status 200 exactly; otherwise the server's "msg" string is
				// reported under the request tag.
				if (jobject.getInt("status") == 200) {
					notifyDataChanged(tag, jobject);
				}
				else {
					notifyErrorHappened(tag, jobject.getString("msg"));
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
				// Parse failures and missing keys land here with fixed placeholder texts.
				notifyErrorHappened("errorCode", "errorMessage");
			}
		}
		else {
			notifyErrorHappened("Response is null!", "Response is null!");
		}
	}

}
