/*
 * A VolleyError subclass that can carry the NetworkResponse the server returned, or none.
 */
package cn.garrotro.quanjia.http.volley;

/**
 * 服务器端错误
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) { super(response); }
    
    public ServerError() {
        super();
    }
}
