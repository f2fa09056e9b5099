/*
 * Parses a message-change reply and forwards the whole JSONObject under the tag without looking at
 * any status field. Volley failures become an error with code "errorCode".
 */
package cn.garrotro.quanjia.http.request.message;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageChangedRequestHelper extends RequestHelper {
    public MessageChangedRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                notifyDataChanged(tag, object);
            } catch (JSONException e) {
                // Text that is not valid JSON is only printed and produces no callback. A null
                // reply is skipped the same way at the check above.
                e.printStackTrace();
            }
        }
    }
}
