/*
 * Declares how a request's parsed response, optionally together with a Runnable, or its error is
 * posted back.
 */
package cn.garrotro.quanjia.http.volley;

public interface ResponseDelivery {

    public void postResponse(Request<?> request, Response<?> response);

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);
}
