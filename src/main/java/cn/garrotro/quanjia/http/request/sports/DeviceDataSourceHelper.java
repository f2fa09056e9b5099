/*
 * Forwards a non-null response string with its tag to notifyDataChanged; null responses and Volley
 * errors both go to notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request.sports;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class DeviceDataSourceHelper extends RequestHelper {

    public DeviceDataSourceHelper(Context context,String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported with the text "NULL" rather than calling getMessage on it.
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
