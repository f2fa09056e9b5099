/*
 * Flattens a chat-history response into a list of string maps for the request tag. The first map
 * always holds the top-level status and msg. When the status is 200, one map follows for each
 * element of the "data" array. Errors and a null body go to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatInfoHelper extends RequestHelper {
    public GetChatInfoHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported with the message "NULL".
        notifyErrorHappened("errorCode",error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response != null){
            // Layout example:
            // {"status":200,"msg":"ok","data":[{"reply_type":1,...},{"reply_type":0,...}]} gives
            // three maps. The first is {status=200, msg=ok}, followed by one map for each reply.
            ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String, String>>();
            HashMap<String,String> itemMsg;//存储返回信息

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Absent numeric keys read as 0 through optInt and optLong. Every value is stored
                // as a string.
                int status = jsonObject.optInt("status");
                String msg=jsonObject.optString("msg");
                itemMsg = new HashMap<String, String>();
                itemMsg.put("status",String.valueOf(status));
                itemMsg.put("msg",msg);
                data.add(itemMsg);
                // For any status other than 200, the list holds only the status/msg map.
                if(200 == status){
                    JSONArray array = jsonObject.optJSONArray("data");
                    // optJSONArray returns null when "data" is absent, in which case no items
                    // are read.
                    for(int i=0; array != null && i<array.length(); i++){
                        HashMap<String, String> item = new HashMap<String, String>();
                        // An element that is not a JSON object makes this cast throw
                        // ClassCastException, which the JSONException handler below does not
                        // catch.
                        JSONObject object = (JSONObject)array.get(i);
                        int reply_type = object.optInt("reply_type");
                        String image_url=object.optString("image_url");
                        String content=object.optString("content");
                        String audio_url=object.optString("audio_url");
                        String doctor_id=object.optString("doctor_id");
                        String doctor_title=object.optString("doctor_title");
                        String doctor_name=object.optString("doctor_name");
                        long time=object.optLong("time");
                        item.put("reply_type",String.valueOf(reply_type));
                        item.put("content",content);
                        item.put("audio_url",audio_url);
                        item.put("image_url",image_url);
                        item.put("time",String.valueOf(time));
                        // Only entries with reply_type 1 get doctor_id, doctor_title and
                        // doctor_name. For other entries those keys are absent, so get returns
                        // null.
                        if(1 == reply_type){
                            item.put("doctor_id",doctor_id);
                            item.put("doctor_title",doctor_title);
                            item.put("doctor_name",doctor_name);
                        }
                        data.add(item);
                    }
                }
            } catch (JSONException e) {
                // A JSONException keeps every map added so far, and that partial list is still
                // delivered below.
                e.printStackTrace();
            }
            notifyDataChanged(requestTag, data);
        }else{
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
