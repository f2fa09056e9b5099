/*
 * Parses a health-data reply into a JSONObject and passes it unchanged to listeners under the tag.
 * A null reply or a Volley failure is reported through notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request.mycenter;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthDataHelper extends RequestHelper {


    public GetHealthDataHelper(Context context, String msgTab) {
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
            // Still called when parsing threw, so the listener may get null instead of an object.
            notifyDataChanged(tag,jsonObject);
        }
        else{
            notifyErrorHappened("Response is null!", "Response is null!");
        }

    }
}
