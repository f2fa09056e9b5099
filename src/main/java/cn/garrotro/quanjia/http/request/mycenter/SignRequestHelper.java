/*
 * Parses a sign request reply into a JSONObject and forwards it under the tag with no status
 * check. Null replies and Volley failures both go to the error callback.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequestHelper extends RequestHelper {

    public SignRequestHelper(Context context, String tag) {
        super(context, tag);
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
            // A JSONException above leaves this payload null, and it is still delivered as data.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }
}
