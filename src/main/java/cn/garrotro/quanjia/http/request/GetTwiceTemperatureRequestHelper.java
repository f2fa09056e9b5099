/*
 * For status 200 it expects "data" to be a JSON array whose first element holds "current_time" and
 * "last_time" objects. Each of these is mapped to a TemperatureBean, and both go into a HashMap
 * under the keys "current" and "last", which is passed to notifyDataChanged. A non-200 status
 * reports the status and the whole raw response. Exceptions report their message and toString. A
 * null or empty response leads to no callback.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.TemperatureBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetTwiceTemperatureRequestHelper extends RequestHelper {

    public GetTwiceTemperatureRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        notifyErrorHappened(error.getMessage(), error.toString());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        // TextUtils.isEmpty is true for both null and "", and neither case has an else branch.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {
                    String data = jobject.getString("data");
                    Gson gson = new Gson();
                    Map<String,Object> map = new HashMap<>();
                    JsonParser jparser = new JsonParser();
                    JsonArray jarray = jparser.parse(data).getAsJsonArray();
                    // Only element 0 is read; an empty array throws and lands in the catch below.
                    JsonObject dataJson = jarray.get(0).getAsJsonObject();
                    // If a key is missing, dataJson.get returns null and Gson returns null for it,
                    // so the map then holds null under that name.
                    TemperatureBean current = gson.fromJson(dataJson.get("current_time"),TemperatureBean.class);
                    map.put("current",current);
                    TemperatureBean last = gson.fromJson(dataJson.get("last_time"),TemperatureBean.class);
                    map.put("last",last);
                    notifyDataChanged(tag,map);
                } else {
                    // For example, status 401 gives the code "401" and the full response text as
                    // the message.
                    notifyErrorHappened(status + "", response);
                }
            } catch (Exception e) {
                // The exception is printed and also forwarded, so a parse failure here still
                // reaches the error callback.
                e.printStackTrace();
                notifyErrorHappened(e.getMessage(), e.toString());
            }

        }
    }

}
