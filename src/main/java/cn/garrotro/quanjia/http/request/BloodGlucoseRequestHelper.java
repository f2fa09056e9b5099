/*
 * Blood-glucose helper that passes each raw reply string straight to the listener and logs the URL
 * and parameter names of every request it sends.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;
import android.util.Log;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 血糖请求http请求发送
 */
public class BloodGlucoseRequestHelper extends RequestHelper {
    public  BloodGlucoseRequestHelper(Context context, String tag) {
        super(context, tag);
    }



    //发送get请求
    @Override
    public void sendGETRequest(String url, HashMap<String, Object> params) {
        // The request is queued first and logging runs afterwards; only parameter names are
        // logged, not values.
        super.sendGETRequest(url, params);

        Log.i("test","url ="+url);
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Log.i("test", "http get ==  "+entry.getKey());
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
            Log.i("test", "http post ==  "+entry.getKey());
        }
    }


    @Override
    protected void disposeVolleyError(VolleyError error) {
        // Every transport error reports the fixed code "errorCode"; a null error yields the
        // message "NULL".
        notifyErrorHappened("errorCode", error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        Log.i("test","tag======="+tag +"  response======="+response);
        // No status check here: any reply the base class forwards, non-200 ones included, reaches
        // the listener as the raw JSON string, so listeners read status themselves.
        notifyDataChanged(tag, response);

    }
}
