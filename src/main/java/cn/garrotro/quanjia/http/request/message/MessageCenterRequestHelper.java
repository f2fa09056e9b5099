/*
 * Handles the message-center reply from RequestHelper. A Volley failure becomes an error
 * notification. A JSON reply with status 200 has its data field mapped onto Message3 with Gson and
 * passed on with the tab, and any other status is reported with the reply's msg text.
 */
package cn.garrotro.quanjia.http.request.message;

import android.content.Context;

import cn.garrotro.quanjia.bean.message.Message3;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MessageCenterRequestHelper extends RequestHelper {

    public MessageCenterRequestHelper(Context context, String msgTab) {
        super(context, msgTab);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // A null error still produces a notification, using "NULL" as its text.
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String msgTab, String response) {
        if (response != null) {
            try {
                JSONObject jobject = new JSONObject(response);
                TLog.e("WH_message","---> " + response);
                int status = jobject.getInt("status");
                // For example, status 403 with msg "denied" is reported as code "403" with text
                // "denied".
                if (status == 200){
                    Gson gson = new Gson();
                    // On Android, getString turns a nested data object back into JSON text, which
                    // Gson then maps onto Message3.
                    Message3 msg = gson.fromJson(jobject.getString("data"), Message3.class);
                    notifyDataChanged(msgTab,msg);
                } else {
                    notifyErrorHappened("" + status, jobject.getString("msg"));
                }
            } catch (Exception e) {
                // Any failure here is only printed, so neither callback runs for that reply. This
                // covers a missing status, data or msg key and a Gson mapping error.
                e.printStackTrace();
            }
        }
    }

}
