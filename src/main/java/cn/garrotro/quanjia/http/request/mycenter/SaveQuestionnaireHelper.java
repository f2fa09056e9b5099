/*
 * Parses a questionnaire-save reply into a JSONObject and hands it to listeners under the tag with
 * no status check. A null reply or a Volley failure is reported as an error instead.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveQuestionnaireHelper extends RequestHelper{


    public SaveQuestionnaireHelper(Context context, String msgTab) {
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
            // Runs even after a failed parse, passing a null object rather than signalling an
            // error.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }



}
