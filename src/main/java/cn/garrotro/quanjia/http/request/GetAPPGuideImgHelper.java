/*
 * Parses the raw response into an org.json JSONObject and hands it, with the tag, to the inherited
 * notifyDataChanged. No status field is read, so any well-formed JSON reaches the data callback. A
 * null response and a Volley failure both go to notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAPPGuideImgHelper extends RequestHelper {

    public GetAPPGuideImgHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported with the text "NULL" instead of being dereferenced.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (response != null) {

            JSONObject jsonObject = null;
            try {
                // On a JSONException the exception is only printed, jsonObject stays null, and
                // that null is what gets passed on below.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("hcb",response);
            notifyDataChanged(tag,jsonObject);

        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
