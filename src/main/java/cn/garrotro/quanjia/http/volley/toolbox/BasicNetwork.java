/*
 * Turns one request into a NetworkResponse: it calls the HttpStack, copies the headers and the
 * whole body into memory, and maps status codes to errors. Only socket timeouts are retried. Each
 * time, it asks the request's RetryPolicy, which either lengthens the timeout the stack reads on
 * the next attempt or throws once retries run out.
 */
package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.AuthFailureError;
import cn.garrotro.quanjia.http.volley.Network;
import cn.garrotro.quanjia.http.volley.NetworkResponse;
import cn.garrotro.quanjia.http.volley.NoConnectionError;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.ServerError;
import cn.garrotro.quanjia.http.volley.TimeoutError;
import cn.garrotro.quanjia.http.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Performs a request through an HttpStack, retrying timeouts as the request's RetryPolicy allows.
 */
public class BasicNetwork implements Network {

    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                // No extra headers are added, so only the request's own headers are sent.
                HttpResponse httpResponse = mHttpStack.performRequest(request, Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Header names are matched without regard to case, as HTTP has them.
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                InputStream in = httpResponse.getEntity().getContent();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // A stack can yield no stream, for instance an error reply without a body; the
                // response then carries an empty array.
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    in.close();
                }
                NetworkResponse response = new NetworkResponse(statusCode, bytes.toByteArray(), headers);
                // Checked before the 2xx range so that 401 and 403 give AuthFailureError rather
                // than ServerError; both keep the reply for the error listener.
                if (statusCode == 401 || statusCode == 403) {
                    throw new AuthFailureError(response);
                }
                // Any other code outside 200–299, 3xx included, becomes a ServerError.
                if (statusCode < 200 || statusCode > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                // With the default policy, the first timeout returns and the loop tries again with
                // 5000 ms. A second timeout makes retry throw TimeoutError out of performRequest.
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                // Other I/O failures are not retried.
                throw new NoConnectionError(e);
            }
        }
    }
}
