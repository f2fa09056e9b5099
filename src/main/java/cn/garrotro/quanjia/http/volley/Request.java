/*
 * Base of every request sent through RequestQueue. Subclasses supply parseNetworkResponse, which
 * runs on a worker thread, and deliverResponse, which runs on the main thread; failures go to the
 * optional error listener. The body is the URL-encoded form from getParams unless a subclass
 * overrides getBody. The queue and the network layer read the tag, retry policy and cancel flag
 * while the request is in flight.
 */
package cn.garrotro.quanjia.http.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * A request of the queue: method, URL, headers and form parameters, and how its reply is parsed
 * and handed to the listeners.
 */
public abstract class Request<T> {

    /**
     * These values index HurlStack's METHODS array, so their order must match "GET", "POST",
     * "PUT", "DELETE".
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * Each request gets its own policy, because the policy's timeout and count change as the
     * request retries.
     */
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    /**
     * Set from any thread by cancel and read on the worker and main threads.
     */
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public final int getTimeoutMs() {
        // This value grows after each timeout retry, so the next attempt uses the longer timeout.
        return mRetryPolicy.getCurrentTimeout();
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The form-encoded parameters, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // Null or empty params mean no body, and HurlStack then writes nothing and sets no
        // Content-Type.
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are URL-encoded and each pair ends in '&', e.g. {q: "a b"}
                // becomes "q=a+b&". A null value is sent as the text "null", and the pairs follow
                // the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), getParamsEncoding())).append('&');
            }
            return sb.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        // Without an error listener, the failure is dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
