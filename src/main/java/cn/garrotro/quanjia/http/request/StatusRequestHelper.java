/*
 * Reads the outer status of the response. On 200 it hands the integer found at data.status to
 * notifyDataChanged. Any other status reports the status text and "msg" through
 * notifyErrorHappened. Empty responses and JSON errors lead to no callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequestHelper extends RequestHelper {

    public StatusRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        notifyErrorHappened(error.getMessage(), error.toString());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    // For example, {"status":200,"data":{"status":2}} delivers 2. If the inner
                    // field is missing, a JSONException goes to the catch.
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
