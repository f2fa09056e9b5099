/*
 * Holds the outcome of a request as either a result with its cache entry or a VolleyError. The two
 * constructors are private, so instances come only from success and error, and these never set a
 * result and an error together. The nested Listener and ErrorListener interfaces are the callbacks
 * that receive each kind of outcome.
 */
package cn.garrotro.quanjia.http.volley;

/**
 * 解析后的网络响应
 */
public class Response<T> {

    /** 响应数据来源回调 */
    public interface Listener<T> {
        /** 响应处理 */
        public void onResponse(T response);
    }

    /** 错误回调. */
    public interface ErrorListener {
        /** 回调错误处理. */
        public void onErrorResponse(VolleyError error);
    }

    /** 如果响应成功，这个返回响应内容. */
    public final T result;

    /** 该响应的缓存头信息 */
    public final Cache.Entry cacheEntry;
    
    /** 如果请求出错，则此处会指定失败的原因. */
    public final VolleyError error;
    
    /** 指示这是否是中间结果 */
    public boolean intermediate = false;

    /**
     * 创建一个成功的响应
     * @param result 返回解析后的响应内容
     * @param cacheEntry 返回响应的缓存头信息
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }
    
    /**
     * 返回请求错误的响应 错误失败原因
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        // Success is judged only by error being null, so a response built by success with a null
        // result still counts as successful.
        return error == null;
    }


    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
