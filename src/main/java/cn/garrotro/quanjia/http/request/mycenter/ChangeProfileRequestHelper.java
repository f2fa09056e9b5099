/*
 * Parses a profile-change reply into a JSONObject and forwards it under the tag as-is, with no
 * status check. A null reply is reported as an error with fixed text, and a Volley failure with
 * code "errorCode".
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfileRequestHelper extends RequestHelper{



        public ChangeProfileRequestHelper(Context context, String msgTab) {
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
                // Reached after a parse failure too, so listeners must accept a null JSONObject
                // here.
                notifyDataChanged(tag,jsonObject);
            }
            else{
                // Only a null reply reaches this branch; an empty string goes through parsing
                // instead.
                notifyErrorHappened("Response is null!", "Response is null!");
            }
        }



}
