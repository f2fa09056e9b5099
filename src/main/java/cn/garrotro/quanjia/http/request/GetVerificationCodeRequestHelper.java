/*
 * For status 200, reads the nested integer data.status and passes it to notifyDataChanged. Any
 * other outer status sends that status and "msg" to notifyErrorHappened. Empty responses and JSON
 * failures produce no callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerificationCodeRequestHelper extends RequestHelper {

    public GetVerificationCodeRequestHelper(Context context, String tag) {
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
                    // Two status fields are involved: the outer one decides success, and this
                    // inner one is the value delivered. For example,
                    // {"status":200,"data":{"status":1}} delivers 1.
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
