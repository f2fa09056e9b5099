/*
 * Converts a JSON reply into a list of ChildUser objects and reports it. On status 200, the "data"
 * value is reparsed as a JSON array with Gson's JsonParser, and each element is mapped to
 * ChildUser. A non-200 status, an exception or an empty body each end in notifyErrorHappened with
 * fixed placeholder text.
 */
package cn.garrotro.quanjia.http.request.child;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示用户关注的儿童的Helper（获取用户关注儿童的信息）
 */
public class GetAttentionChildRequestHelper extends RequestHelper {

    public GetAttentionChildRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // Expects a non-null error; its message becomes the code argument and its toString the
        // message.
        notifyErrorHappened(volleyError.getMessage(), volleyError.toString());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                List<ChildUser> list = new ArrayList<ChildUser>();
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    // getString returns an array as its text form, which JsonParser then reparses;
                    // a "data" that is not an array makes getAsJsonArray throw into the catch
                    // below.
                    String json = jsonObject.getString("data");
                    Gson gson = new Gson();
                    JsonParser jparser = new JsonParser();
                    JsonArray jay = jparser.parse(json).getAsJsonArray();
                    for (JsonElement jsonElement : jay) {
                        ChildUser cu = gson.fromJson(jsonElement, ChildUser.class);
                        list.add(cu);
                    }
                    notifyDataChanged(action, list);
                } else {
                    notifyErrorHappened(status + "", "errorMessage");
                }
            } catch (Exception e) {
                // Any exception, from malformed JSON to a Gson mapping failure, is reported with
                // fixed placeholder strings, so the cause is not passed on.
                notifyErrorHappened("errorCode", "errorMessage");
            }
        } else {
            // Both arguments carry the same text for a null or empty body.
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
