/*
 * Handles the reply to binding a single sign-on account: a 200 status has its data field parsed
 * into a User and reported through onDataChanged, while any other status reaching it goes to
 * onError with the status as the code.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSsoToMiaoRequestHelper extends RequestHelper {

	public BindSsoToMiaoRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		// The error code passed on is the error's message, which can be null.
		notifyErrorHappened(error.getMessage(), error.toString());
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jobject = new JSONObject(response);
				int status = jobject.getInt("status");
				if (status == 200) {
					String userData = jobject.getString("data");
				    Gson gson = new Gson();
				    JsonParser jparser = new JsonParser();
				    // Parse failures of the data text are caught below and only printed, so no
				    // callback fires.
				    User user = gson.fromJson(jparser.parse(userData),User.class);
					notifyDataChanged(tag, user);
				} else {
					notifyErrorHappened(status+"", jobject.getString("msg"));
				}
			} catch (JSONException | JsonParseException e) {
				e.printStackTrace();
			}
		}
		
	}

}
