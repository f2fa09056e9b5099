/*
 * Turns a head-picture change reply into a JSONObject and passes it on under the tag without
 * inspecting its fields. A null reply or a Volley failure is reported as an error instead.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeHeadPicRequestHelper extends RequestHelper {



    public ChangeHeadPicRequestHelper(Context context, String msgTab) {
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
            // This runs even when parsing failed, in which case listeners receive a null payload
            // rather than an error.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            // The same fixed text serves as both code and message.
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }



}
