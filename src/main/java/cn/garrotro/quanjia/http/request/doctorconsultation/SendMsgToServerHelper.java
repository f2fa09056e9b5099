/*
 * Parses the server's reply to a sent message into a JSONObject and delivers it under the request
 * tag. A Volley error or a null reply is routed to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.doctorconsultation;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgToServerHelper extends RequestHelper {
    public SendMsgToServerHelper(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // When error is null, "NULL" stands in for its message.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String requestTag, String response) {
        if(response != null){
            JSONObject messageObject=null;
            try {
                // Invalid JSON is only printed. messageObject stays null and is passed to
                // notifyDataChanged as if it were data.
                messageObject=new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(requestTag, messageObject);
        }else{
            notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
