/*
 * Checks a JSON reply's integer "status". On 200 it passes the whole parsed JSONObject to
 * notifyDataChanged, so the receiver reads whichever fields it needs. Other statuses are reported
 * with their code and "msg".
 */
package cn.garrotro.quanjia.http.request.bloodpress;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BPRequestHelper extends RequestHelper {

    public BPRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // A null error is reported with the text "NULL".
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    notifyDataChanged(action, jobject);
                } else {
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException e) {
                // Empty bodies and JSON errors, including a missing "msg", end without any
                // notification.
                e.printStackTrace();
            }
        }
    }

}
