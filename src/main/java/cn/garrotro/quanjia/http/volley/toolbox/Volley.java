package cn.garrotro.quanjia.http.volley.toolbox;

import android.content.Context;

import cn.garrotro.quanjia.http.volley.RequestQueue;

/**
 * Makes the app's request queue: HttpURLConnection under a BasicNetwork.
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        // The context is not used. Each call builds a new queue with its own four threads.
        return new RequestQueue(new BasicNetwork(new HurlStack()));
    }
}
