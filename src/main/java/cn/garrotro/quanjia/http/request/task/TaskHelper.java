/*
 * Forwards a non-null response string with its tag to notifyDataChanged; null responses and Volley
 * errors are both passed to notifyErrorHappened.
 */
package cn.garrotro.quanjia.http.request.task;

import android.content.Context;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

public class TaskHelper extends RequestHelper {

    public TaskHelper(Context context,String tag) {
        super(context,tag);
    }
    @Override
    protected void disposeVolleyError(VolleyError error) {
        // A null error is reported as "NULL" so getMessage is never called on null.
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
