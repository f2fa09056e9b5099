/*
 * Hands each raw reply string to the listener unchanged and logs the URL and every parameter name
 * with its value for each request sent.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CareOldRequestHelper extends RequestHelper {
    public  CareOldRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    //发送get请求
    @Override
    public void sendGETRequest(String url, HashMap<String, Object> params) {
        // The base class queues the request first; logging runs afterwards, even when the base
        // dropped it for lack of network.
        super.sendGETRequest(url, params);

        Log.i("test","url ="+url);
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Log.i("test", "http get ==  "+entry.getKey() + " = " + entry.getValue());
        }
    }

    //发送post请求
    @Override
    public void sendPOSTRequest(String url, HashMap<String, String> params) {
        super.sendPOSTRequest(url, params);


        Log.i("test","url ="+url);
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            Log.i("test", "http post ==  "+entry.getKey() + " = " + entry.getValue());
        }
    }


    @Override
    protected void disposeVolleyError(VolleyError error) {
        // Transport errors always report code "errorCode", with "NULL" as the message when no
        // error object is given.
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        Log.i("test","tag======="+tag +"  response======="+response);
        // Non-200 replies other than the two session-expiry codes also arrive here, so the
        // listener must read status from the raw string.
        notifyDataChanged(tag, response);

    }
}
