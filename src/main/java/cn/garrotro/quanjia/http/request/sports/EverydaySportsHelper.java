/*
 * Relays a non-null response string under its tag through notifyDataChanged; both a null response
 * and a Volley error take the notifyErrorHappened path.
 */
package cn.garrotro.quanjia.http.request.sports;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class EverydaySportsHelper extends RequestHelper {

    public EverydaySportsHelper(Context context, String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // The null check makes the message "NULL" for a missing error instead of calling
        // getMessage on null.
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
