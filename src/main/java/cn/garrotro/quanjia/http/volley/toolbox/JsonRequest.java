/*
 * Sends a JSON string as a UTF-8 body with a JSON content type and hands the parsed reply to one
 * listener, leaving only parsing to subclasses. Because getBody is overridden, getParams plays no
 * part in these requests.
 */
package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.NetworkResponse;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose body is a JSON text; subclasses parse the reply.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body means HurlStack sends neither a body nor a Content-Type header.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
