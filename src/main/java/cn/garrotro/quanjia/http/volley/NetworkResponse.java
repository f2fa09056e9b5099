package cn.garrotro.quanjia.http.volley;

import java.util.Map;

/**
 * A reply as it came from the network: status, body and headers.
 */
public class NetworkResponse {
    public final int statusCode;
    /**
     * The whole body. It is empty rather than null when BasicNetwork got no stream.
     */
    public final byte[] data;
    /**
     * BasicNetwork fills this with names matched case-insensitively.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
