/*
 * Parses the responses of several related requests, chosen by request tag, into a single flat
 * string map each. The tags "love", "stepNum", and "relation_desc" or "removeIpartment" each pick
 * one private parser. notifyDataChanged is always called, so unknown tags deliver null. A parser
 * returns null when the expected data is absent, or an empty map when a JSONException occurs.
 */
package cn.garrotro.quanjia.http.request.ipartment;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b><各种请求对应的json解析类></b></br>
 */
public class IpartmentRequestHelper extends RequestHelper {
    public IpartmentRequestHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // "NULL" stands in for the message when error is null.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        Log.i(requestTag, response);
        HashMap<String, String> obj = null;
        if ("love".equals(requestTag)) {
            obj = parseLove(response);

        } else if ("stepNum".equals(requestTag)) {
            obj = parseStep(response);
        }else if("relation_desc".equals(requestTag) || "removeIpartment".equals(requestTag)){
            obj=parseSetResult(response);
        }
        // This is reached for every tag, so an unmatched tag or a parser returning null still
        // notifies, with null data.
        notifyDataChanged(requestTag, obj);
    }


    /**
     * 爱的步数通知页面恰好有一个数据时解析，否则返回null
     */
    private HashMap<String, String> parseLove(String response) {
        // The result depends on the input. A "data" array with exactly one element gives a filled
        // map. An array of any other length, for example 0 or 2, gives null. A body that is not
        // JSON, or has no "data" array, throws and returns the empty map.
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            // getJSONArray throws instead of returning null, so a missing "data" ends in the catch
            // and returns the empty map, not null.
            JSONArray array = new JSONObject(response).getJSONArray("data");
            if (null != array && array.length() == 1) {
                JSONObject dobj = array.getJSONObject(0);
                result.put("be_followed_user", dobj.optString("be_followed_user"));
                result.put("relation_desc", dobj.optString("relation_desc"));
                result.put("headpic", dobj.optString("headpic"));
                result.put("relation_id", dobj.optString("relation_id"));
                result.put("sex", dobj.optString("sex"));
            } else {
                result = null;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private HashMap<String, String> parseStep(String response) {
        // All seven fields are copied as strings from the "data" object, using optString.
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            // getJSONObject throws when "data" is missing or not an object. The catch then returns
            // the empty map created above.
            JSONObject dobj = new JSONObject(response).getJSONObject("data");

            if (null != dobj) {
                result.put("days", dobj.optString("days"));
                result.put("total_steps", dobj.optString("total_steps"));
                result.put("total_distance", dobj.optString("total_distance"));
                result.put("steps", dobj.optString("steps"));
                result.put("today_steps", dobj.optString("today_steps"));
                result.put("love_steps", dobj.optString("love_steps"));
                result.put("love_today_steps", dobj.optString("love_today_steps"));
            } else {
                result = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置关系返回
     */
    private HashMap<String, String> parseSetResult(String response){
        // There are two failure results. A missing or non-object "data" returns null through
        // optJSONObject. A body that is not valid JSON throws, and the empty map is returned.
        HashMap<String,String> hashMap=new HashMap<String, String>();
        try {
            JSONObject dobj= new JSONObject(response).optJSONObject("data");
            if(null!=dobj) {
                // Only the "status" field is read from "data". Callers get it back as a string,
                // for example "1" for a numeric 1.
                hashMap.put("status",dobj.optString("status"));
            }else{
                hashMap=null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }
}
