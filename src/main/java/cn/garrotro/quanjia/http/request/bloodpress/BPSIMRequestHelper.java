/*
 * Parses a JSON reply that carries an integer "status" and forwards it through both inherited
 * notify methods, one after the other.
 */
package cn.garrotro.quanjia.http.request.bloodpress;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BPSIMRequestHelper extends RequestHelper {

    public BPSIMRequestHelper(Context context, String action) {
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
                // A missing or non-integer "status" throws here, before either notification is
                // sent.
                int status = jobject.getInt("status");
                //不论状态码是什么，都同时传出数据和状态，由调用方匹配对比
                    notifyDataChanged(action, jobject);
                    // Runs after the data notification. If "msg" is missing, getString throws
                    // after the data has already gone out, and the error call is skipped.
                    notifyErrorHappened(status + "", jobject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
