package cn.garrotro.quanjia.http.volley.toolbox;

import cn.garrotro.quanjia.http.volley.AuthFailureError;

/**
 * An interface for interacting with auth tokens.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an auth token.
     *
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates an auth token.
     * @param authToken A string containing the auth token to invalidate
     */
    public void invalidateAuthToken(String authToken);
}
