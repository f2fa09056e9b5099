/*
 * Parses a cancel-order reply and treats status 200 as success, passing the whole JSONObject on
 * under the tag. Any other status is reported with that status as the code and the reply's msg
 * text.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderRequestHelper extends RequestHelper {

    public CancelOrderRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        // Null or zero-length replies are dropped without either callback.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200){
                    notifyDataChanged(tag, jobject);
                }else{
                    // For example, status 500 is reported with code "500" and the server's msg.
                    notifyErrorHappened("" + status,jobject.getString("msg"));
                }
            } catch (JSONException e) {
                // A missing status or msg key, or text that is not JSON, ends up here and is only
                // printed.
                e.printStackTrace();
            }
        }
    }
}
