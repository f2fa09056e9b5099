/*
 * Turns any reply body into a String and passes it to one listener on the delivery thread, using
 * GET unless another method is given. The charset comes from the reply's Content-Type through
 * HttpHeaderParser, and the cache entry from the reply's caching headers.
 */
package cn.garrotro.quanjia.http;

import cn.garrotro.quanjia.http.volley.NetworkResponse;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.Response;
import cn.garrotro.quanjia.http.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request whose reply is handed over as text, decoded with the reply's charset.
 */
public class NetWorkRequest extends Request<String> {

	private final Response.Listener<String> mListener;

	public NetWorkRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public NetWorkRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// When Content-Type names no charset, HttpHeaderParser yields ISO-8859-1, so a UTF-8
			// body from such a server is decoded byte by byte.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform's default
			// charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
