/*
 * Handles a registration response much like the mobile variant. On status 200, Gson maps "data"
 * into a User that goes to notifyDataChanged. Other statuses report the status and "msg". Volley
 * errors are forwarded with their message and toString. Empty responses and parse failures fire no
 * callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalRegistRequestHelper extends RequestHelper {

    public NormalRegistRequestHelper(Context context, String tag) {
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
                    Gson gson = new Gson();
                    // The data text is mapped onto User straight from the string.
                    User user = gson.fromJson(jobject.getString("data"), User.class);
                    notifyDataChanged(tag,user);
                } else {
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }

        }
    }

}
