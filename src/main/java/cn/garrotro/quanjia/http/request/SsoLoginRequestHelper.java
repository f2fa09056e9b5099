/*
 * Handles a sign-in response. Status 200 passes the "data" field as a string to notifyDataChanged.
 * Status 10030 also goes through the data callback, as the literal "10030". Any other status is
 * sent to notifyErrorHappened with the status and "msg". Volley errors are logged through TLog and
 * then forwarded.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoLoginRequestHelper extends RequestHelper {

    public SsoLoginRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        TLog.d("cjy","sso login error = "+error.toString());
        notifyErrorHappened(error.getMessage(), error.toString());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    // getString returns the text of the data value even when it is an object, so
                    // the receiver gets a string it must parse itself.
                    notifyDataChanged(tag,jobject.getString("data"));
                } else if(status == 10030){
                    // Receivers tell this outcome apart from a success by comparing the delivered
                    // string with "10030".
                    notifyDataChanged(tag,"10030");
                }
                else {
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
