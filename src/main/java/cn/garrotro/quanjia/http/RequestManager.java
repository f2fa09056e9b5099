/*
 * Static holder for one request queue and the application object; init must run before any other
 * call, since addRequest, cancelAll and getRequestQueue all rely on what it stores.
 */
package cn.garrotro.quanjia.http;

import android.content.Context;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.http.volley.DefaultRetryPolicy;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.RequestQueue;
import cn.garrotro.quanjia.http.volley.toolbox.Volley;
import cn.garrotro.quanjia.util.MyToast;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RequestManager {

    private static final int NOT_RETRY = 0;
    private static final int SOCKET_TIMEOUT = 5000;
    private RequestManager() {
	}

    /**
     * True only when a request's timeout is above 5000 ms; addRequest sets exactly 5000 ms.
     */
    public static boolean isTimeout(Request<?> request) {
        return request.getTimeoutMs() > SOCKET_TIMEOUT;
    }

	/** 图片缓存 */
	private static ImageLoader mImageLoader;

	private static AppContext app;

	/** Volley请求队列 */
	private static RequestQueue mRequestQueue;

	/**
	 * 初始化RequestQueue
	 */
	public static void init(Context context) {
		// 创建请求队列()
		mRequestQueue = Volley.newRequestQueue(context);
		app = (AppContext) context.getApplicationContext();
	}

	/**
	 * 获取RequestQueue
	 * 
	 * @return
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	/**
	 * 添加请求到RequestQueue
	 * 
	 * @param req
	 * @param tag
	 */
	public static void addRequest(Request<?> req, Object tag) {
	    // Offline requests are dropped after a toast, before tagging or queueing, so neither
	    // listener callback of the helper ever fires.
	    if(!app.isNetworkConnected()) {
            MyToast.showToast("网络连接失败");
            return;
        }

		if (tag != null) {
			req.setTag(tag);
		}
		// 5000 ms timeout, zero retries and backoff multiplier 1.0, so a slow server yields one
		// error after about five seconds.
		req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT,NOT_RETRY,1.0f));
		mRequestQueue.add(req);
	}

	/**
	 * 取消request请求
	 * 
	 * @param tag
	 */
	public static void cancelAll(Object tag) {
		// Pass the same tag used in addRequest; RequestHelper uses its context as that tag.
		mRequestQueue.cancelAll(tag);
	}

    /**
     * 获取ImageLoader
     *
     * @return
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

}
