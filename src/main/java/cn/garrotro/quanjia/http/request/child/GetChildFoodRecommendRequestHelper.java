/*
 * Converts a JSON reply into a list of ChildFood objects and reports it. On status 200, the "data"
 * value is reparsed as a JSON array with Gson's JsonParser, and each element is mapped to
 * ChildFood. A non-200 status, an exception or an empty body each end in notifyErrorHappened with
 * fixed placeholder text.
 */
package cn.garrotro.quanjia.http.request.child;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.ChildFood;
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
 * 儿童食谱推荐请求的Helper
 */
public class GetChildFoodRecommendRequestHelper extends RequestHelper {

    public GetChildFoodRecommendRequestHelper(Context context, String action) {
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
                List<ChildFood> list = new ArrayList<ChildFood>();
                int status = jsonObject.getInt("status");
                if(status == 200){
                    // getString returns an array as its text form for JsonParser; a "data" that is
                    // not an array makes getAsJsonArray throw into the catch below.
                    String json = jsonObject.getString("data");
                    Gson gson = new Gson();
                    JsonParser jparser = new JsonParser();
                    JsonArray jay = jparser.parse(json).getAsJsonArray();
                    for (JsonElement jsonElement : jay) {
                        ChildFood cf = gson.fromJson(jsonElement, ChildFood.class);
                        list.add(cf);
                    }
                    notifyDataChanged(action, list);
                }else{
                    notifyErrorHappened(status + "", "errorMessage");
                }
            } catch (Exception e) {
                // Any exception, including a Gson mapping failure on one element, drops the whole
                // list and reports only placeholder strings.
                notifyErrorHappened("errorCode", "errorMessage");
            }
        } else {
            // Both arguments carry the same text for a null or empty body.
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
