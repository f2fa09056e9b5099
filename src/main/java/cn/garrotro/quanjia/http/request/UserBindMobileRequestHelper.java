/*
 * On outer status 200 it passes the integer at data.status to notifyDataChanged. Other statuses
 * forward the status and "msg" to notifyErrorHappened. Empty responses and JSON exceptions produce
 * no callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindMobileRequestHelper extends RequestHelper {

    public UserBindMobileRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {

    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    // The delivered value is the inner status, e.g.
                    // {"status":200,"data":{"status":1}} yields 1.
                    int flag = jobject.getJSONObject("data").getInt("status");
                    notifyDataChanged(tag,flag);
                } else {
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
