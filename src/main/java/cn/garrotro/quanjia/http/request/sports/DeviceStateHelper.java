/*
 * Passes a non-null response string and its tag on to notifyDataChanged, while a null response or
 * any Volley error ends in notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.sports;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class DeviceStateHelper extends RequestHelper {

    public DeviceStateHelper(Context context, String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // Guarding the null error means the message becomes "NULL" instead of calling getMessage
        // on null.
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
