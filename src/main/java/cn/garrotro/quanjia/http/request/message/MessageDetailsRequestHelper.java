/*
 * Maps the whole reply body directly onto MessageDetail with Gson, with no status check, and
 * passes the result on under the tag. Mapping failures and Volley failures both surface through
 * notifyErrorHappened with code "errorCode".
 */
package cn.garrotro.quanjia.http.request.message;

import android.content.Context;

import cn.garrotro.quanjia.bean.message.MessageDetail;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class MessageDetailsRequestHelper extends RequestHelper {
    public MessageDetailsRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        // A null reply produces no callback at all.
        if (response != null){
            Gson gson = new Gson();
            // Logging happens before parsing, so a reply that fails to map is still recorded.
            TLog.e("WH_message","---> " + response);
            // Gson throws here on malformed JSON; that is reported as an error.
            MessageDetail msg;
            try {
                msg = gson.fromJson(response, MessageDetail.class);
            } catch (JsonParseException e) {
                notifyErrorHappened("errorCode", e.getMessage());
                // Returning here stops notifyDataChanged from also running after the error is
                // reported.
                return;
            }
            notifyDataChanged(tag,msg);
        }
    }
}
