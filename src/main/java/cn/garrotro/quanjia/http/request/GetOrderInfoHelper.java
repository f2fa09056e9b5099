/*
 * Parses the response into a JSONObject and passes it to notifyDataChanged without checking any
 * status field. A null response or a Volley error goes to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderInfoHelper extends RequestHelper {

    public GetOrderInfoHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // When the error is null it is reported as "NULL" instead of being dereferenced.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (response != null) {

            JSONObject jsonObject = null;
            try {
                // If parsing fails, the exception is only printed and jsonObject stays null, and
                // that null is what gets delivered.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(tag,jsonObject);


        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
