/*
 * Turns a search response of the form {"status":..., "data":{"circle_list":[...]}} into a list of
 * MomentBean and hands it to notifyDataChanged. org.json reads the envelope and the nested data
 * object, then Gson's JsonParser turns circle_list into a JsonArray whose elements are mapped one
 * at a time. A non-200 status, a null response and any exception raised while parsing all end in
 * notifyErrorHappened, each with different arguments.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;

import cn.garrotro.quanjia.bean.MomentBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetMomentSearchResultRequestHelper extends RequestHelper {

    public GetMomentSearchResultRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        notifyErrorHappened(error.getMessage(), error.toString());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                int status = jsonObject.getInt("status");
                // Any status other than 200 is reported through the error callback.
                if (status == 200){
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    List<MomentBean> list = new ArrayList<MomentBean>();
                    JsonParser jparser = new JsonParser();
                    // "data" comes back from getString as text and is parsed a second time, so it
                    // must hold an object with a circle_list key; if the key is missing a
                    // JSONException goes to the catch.
                    String circle_list = new JSONObject(data).getString("circle_list");
                    JsonArray jarray = jparser.parse(circle_list).getAsJsonArray();
                    Iterator<JsonElement> iter = jarray.iterator();
                    while (iter.hasNext()) {
                        // Each element is mapped on its own and appended in array order, so an
                        // empty array still delivers an empty list.
                        MomentBean moment = gson.fromJson(iter.next(),MomentBean.class);
                        list.add(moment);
                    }
                    notifyDataChanged(tag,list);
                } else {
                    // The numeric status becomes the code, e.g. 404 gives "404", and optString
                    // yields an empty string when "msg" is absent.
                    notifyErrorHappened(String.valueOf(status), jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                // Every exception, including an element that Gson cannot map, is reduced to fixed
                // placeholder strings, so the cause is not passed on.
                notifyErrorHappened("errorCode", "errorMessage");
            }

        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
