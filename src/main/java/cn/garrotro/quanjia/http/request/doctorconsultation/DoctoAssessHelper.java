/*
 * Parses a response body into an org.json JSONObject, logs the raw body, and passes the object on
 * under the request tag. A Volley error or a null body is sent to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctoAssessHelper extends RequestHelper {
    public DoctoAssessHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is sent with the message "NULL".
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response!=null){
            JSONObject object=null;
            // If the body is not a JSON object, the exception is only printed and object stays
            // null. Listeners then get null through notifyDataChanged, not an error.
            try {
                object=new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("hcb",response);
            notifyDataChanged(requestTag,object);
        }else{
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
