/*
 * Handles a registration response. For status 200, Gson maps "data" into a User that is passed to
 * notifyDataChanged. Other statuses report the status and "msg" through notifyErrorHappened. Null
 * or empty responses and parse failures produce no callback.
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

public class MobileRegistRequestHelper extends RequestHelper {

    public MobileRegistRequestHelper(Context context, String tag) {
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
                    Gson gson = new Gson();
                    // The data text must describe a User object, otherwise Gson throws a
                    // JsonParseException, which the catch prints.
                    User user = gson.fromJson(jobject.getString("data"), User.class);
                    notifyDataChanged(tag,user);

                } else {
                    // For example, status 409 with msg "x" calls notifyErrorHappened("409","x").
                    // If msg is missing, getString throws into the catch.
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }

        }
    }

}
