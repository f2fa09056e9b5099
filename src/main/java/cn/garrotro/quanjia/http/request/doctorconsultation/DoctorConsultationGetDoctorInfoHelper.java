/*
 * Wraps a doctor-info response body in a JSONObject, logs the raw text, and hands the object to
 * notifyDataChanged with the request tag. Transport errors and a null body go through
 * notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorConsultationGetDoctorInfoHelper extends RequestHelper {
    public DoctorConsultationGetDoctorInfoHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // If the error is null, the message "NULL" is used.
        notifyErrorHappened("errorCode",error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response != null){
            JSONObject jsonObject=null;
            // A parse failure is printed and swallowed. jsonObject stays null and is still
            // delivered as data, so callers must check for null.
            try {
                jsonObject=new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("hcb",response);
            notifyDataChanged(requestTag, jsonObject);
        }else{
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
