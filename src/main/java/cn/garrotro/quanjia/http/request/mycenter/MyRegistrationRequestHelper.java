/*
 * Parses a registration-list reply and treats status 200 as success, passing the whole JSONObject
 * on under the tag. Other statuses are reported with the reply's msg text.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRegistrationRequestHelper extends RequestHelper {


    public MyRegistrationRequestHelper(Context context, String tag) {
        super(context, tag);

    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        // A null or zero-length reply triggers neither callback.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200){
                    notifyDataChanged(tag, jobject);
                }else{
                    // The first argument here is the request tag, not the status. So a reply with
                    // status 404 reports the tag together with its msg.
                    notifyErrorHappened(tag,jobject.getString("msg"));
                }
            } catch (JSONException e) {
                // Missing status or msg keys, or non-JSON text, are only printed here.
                e.printStackTrace();
            }
        }
    }
}
