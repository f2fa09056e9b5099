/*
 * Parses a user-info reply and forwards the JSONObject under the tag without reading any field.
 * Null replies and Volley failures go to the error callback.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoHelper extends RequestHelper {

    public GetUserInfoHelper(Context context, String msgTab) {
        super(context, msgTab);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if(response!=null){
            JSONObject jsonObject=null;
            try{
                jsonObject =new JSONObject(response);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            // After a JSONException the object is still null here, and that null is what listeners
            // receive.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }
}
