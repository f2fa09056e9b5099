/*
 * Issues a GET request, passing null as the body argument, and turns the response bytes into a
 * JSONArray, decoding them with the charset HttpHeaderParser reads from the headers.
 */
package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.NetworkResponse;
import cn.garrotro.quanjia.http.volley.ParseError;
import cn.garrotro.quanjia.http.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * json请求
     *
     * @param url  请求的url
     * @param listener 响应回调
     * @param errorListener 错误回调
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> parsed;
        try {
            // If the charset name is not supported, the String constructor throws
            // UnsupportedEncodingException, which is caught below and turned into a ParseError.
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache metadata from parseCacheHeaders is returned together with the parsed
            // array.
            parsed = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Malformed JSON, or an object where an array is expected, also becomes a ParseError
            // instead of escaping the method.
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }
}
