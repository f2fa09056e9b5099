/*
 * Sends a non-null response string with its tag to notifyDataChanged; null responses and Volley
 * errors are routed to notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request.sports;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class EverydayTargetUploadHelper extends RequestHelper {

    public EverydayTargetUploadHelper(Context context, String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // If error is null, "NULL" is reported as the message rather than calling getMessage on a
        // null reference.
        this.notifyErrorHappened("errorCode",error==null?"NULL":error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag,String response) {
        if(response!=null) {
            this.notifyDataChanged(tag,response);
        }else{
            this.notifyErrorHappened("Response is null!","Response is null!");
        }
    }
}
