/*
 * Interprets a JSON reply with an integer "status" and reports it through the inherited notify
 * methods: status 200 forwards the "data" field as a string under the action, and any other status
 * forwards the status and "msg".
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSsoRegistRequestHelper extends RequestHelper{

    public UserSsoRegistRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // Expects a non-null error; its message becomes the code argument and its toString the
        // message.
        notifyErrorHappened(volleyError.getMessage(),volleyError.toString());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        // A null or empty body ends here without any notification.
        if(TextUtils.isEmpty(response)){
            return;
        }

        try {
            JSONObject jobject = new JSONObject(response);
            int status = jobject.getInt("status");
            if (status == 200) {
                notifyDataChanged(action, jobject.getString("data"));
            } else {
                notifyErrorHappened(status + "", jobject.getString("msg"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing "status", "data" or "msg" is only printed, so neither
            // notify method is called.
            e.printStackTrace();
        }
    }
}
