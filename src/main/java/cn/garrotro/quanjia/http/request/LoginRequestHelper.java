/*
 * Handles a login response. For status 200, "data" is mapped with Gson into a User and passed to
 * notifyDataChanged. Other statuses forward the status text and "msg" to notifyErrorHappened. An
 * empty response and parse failures produce no callback.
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

public class LoginRequestHelper extends RequestHelper {

    public LoginRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported as "NULL", so this method does not dereference it.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    Gson gson = new Gson();
                    // Gson maps the data text onto User directly, without building an intermediate
                    // JsonElement tree.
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
