/*
 * Parses a password-change reply and forwards the resulting JSONObject under the tag, leaving any
 * status check to the listener. A null reply and Volley failures both go to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswRequestHelper extends RequestHelper{


    public ChangePswRequestHelper(Context context, String msgTab) {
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
            // If the text was not valid JSON, the trace has already been printed and the payload
            // passed here is null.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }



}
