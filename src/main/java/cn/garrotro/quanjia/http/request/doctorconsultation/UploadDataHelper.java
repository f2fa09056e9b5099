/*
 * Parses an upload reply into a JSONObject, logs the raw text, and delivers the object under the
 * request tag. Transport errors and a null reply go to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataHelper extends RequestHelper {
    public UploadDataHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported with "NULL" as its message.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response != null){
            JSONObject obj = null;
            try{
                // On a parse failure the exception is printed and obj remains null. The null is
                // then delivered as the result.
                obj =  new JSONObject(response);
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The raw body is logged at error level under the tag "hcb" before any listener sees
            // it.
            Log.e("hcb",response);
            notifyDataChanged(requestTag,obj);
        }else{
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
