/*
 * Sends a request over HttpURLConnection and wraps the result in an Apache HttpResponse, so
 * BasicNetwork reads status, headers and body the same way whatever stack it uses. Each call opens
 * its own connection and applies the request's current timeout, method index, headers and body.
 */
package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.AuthFailureError;
import cn.garrotro.quanjia.http.volley.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An HttpStack over HttpURLConnection.
 */
public class HurlStack implements HttpStack {

    /**
     * Indexed by Request.Method values, so GET is 0 and DELETE is 3.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HashMap<String, String> map = new HashMap<String, String>(request.getHeaders());
        // Additional headers replace request headers with the same name.
        map.putAll(additionalHeaders);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connect and read both use the retry policy's current timeout, which grows between
        // attempts.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        // Turns off HttpURLConnection's response cache so that each attempt reaches the server.
        connection.setUseCaches(false);
        connection.setRequestMethod(METHODS[request.getMethod()]);
        for (Map.Entry<String, String> header : map.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // Output is enabled only when there is a body, so bodiless requests never open an output
        // stream.
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        // For 4xx and 5xx codes getInputStream throws, so the body is read from the error stream,
        // which may be null.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        entity.setContent(in);
        entity.setContentLength(connection.getContentLength());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, so that entry is skipped.
            // Only the first value of a repeated header is kept.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
