package cn.garrotro.quanjia.http.volley;

/**
 * The server refused the request's credentials (HTTP 401/403).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
        super();
    }

    /**
     * Holds the 401 or 403 reply that BasicNetwork received.
     */
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
