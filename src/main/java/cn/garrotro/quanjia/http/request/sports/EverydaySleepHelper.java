/*
 * Hands each non-null response string, with its tag, to notifyDataChanged; a null response or a
 * Volley error is sent to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.sports;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class EverydaySleepHelper extends RequestHelper {

    public EverydaySleepHelper(Context context, String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // When error is null, the message sent is the literal "NULL", so getMessage is never
        // called on null.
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
