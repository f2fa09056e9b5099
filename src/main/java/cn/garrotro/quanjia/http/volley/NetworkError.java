package cn.garrotro.quanjia.http.volley;

/**
 * The request could not be carried over the network.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    /**
     * The cause is the failure that kept the request from going through.
     */
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
