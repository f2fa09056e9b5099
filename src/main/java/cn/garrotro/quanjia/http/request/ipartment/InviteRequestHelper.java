/*
 * Parses friend-search responses into a list of string maps. Only the "search_friend" tag produces
 * data. For any other tag, obj stays null and neither notifyDataChanged nor notifyErrorHappened is
 * called. parseSearchResult always returns a list, so a search response is always delivered, even
 * when parsing fails and the list is empty.
 */
package cn.garrotro.quanjia.http.request.ipartment;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b><各种请求对应的json解析类></b></br>
 */
public class InviteRequestHelper extends RequestHelper {

    public InviteRequestHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error yields the message "NULL".
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        Log.i(requestTag, "-------->" + response);
        List<HashMap<String, String>> obj = null;
        // Only this tag is parsed. Any other tag leaves obj null, and the response is dropped
        // without notice.
        if ("search_friend".equals(requestTag)) {
            obj = parseSearchResult(response);
        }
        // parseSearchResult never returns null, so for "search_friend" this test always passes.
        if (null != obj) {
            notifyDataChanged(requestTag, obj);
        }
    }


    /**
     * 查询结果解析
     */
    private List<HashMap<String, String>> parseSearchResult(String response) {
        JSONObject jobj = null;
        JSONObject dobj = null;
        // Result layout: index 0 is a map holding total_pages, and each user follows as its own
        // map. Example: data {"total_pages":3,"user_list":[u1,u2]} gives three maps.
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            jobj = new JSONObject(response);

            // getJSONObject throws JSONException when "data" is missing or is not an object. The
            // catch below then returns the list empty.
            dobj = jobj.getJSONObject("data");
            if (null != dobj) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("total_pages", dobj.optString("total_pages"));
                list.add(map);
                // optJSONArray returns null for a missing or non-array "user_list". In that case
                // only the total_pages map is returned.
                JSONArray array = dobj.optJSONArray("user_list");
                Log.i("Sun", "------userlist----" + array);
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element throws JSONException here, which ends the loop.
                        // Users added before it stay in the list.
                        JSONObject users = array.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("nickname", users.optString("nickname"));
                        hashMap.put("profile_id", users.optString("profile_id"));
                        hashMap.put("headpic", users.optString("headpic"));
                        hashMap.put("sex", users.optString("sex"));
                        hashMap.put("age", users.optString("age"));
                        list.add(hashMap);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


}
