/*
 * Decodes a user record. For status 200, "data" is mapped into a User with Gson and passed to
 * notifyDataChanged. Other statuses pass the status and "msg" to notifyErrorHappened. A null or
 * empty response gets no callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequestHelper extends RequestHelper {

    public GetUserInfoRequestHelper(Context context, String tag) {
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
                    JsonParser jparser = new JsonParser();
                    // The data string is first parsed into a JsonElement tree, and Gson then maps
                    // that tree onto User.
                    User user = gson.fromJson(jparser.parse(jobject.getString("data")), User.class);
                    notifyDataChanged(tag,user);
                } else {
                    // getString throws when "msg" is missing, and that case ends in the catch
                    // below.
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }

        }
    }

}
