/*
 * A NetworkError subclass that can be built bare or can wrap the Throwable that caused it.
 */
package cn.garrotro.quanjia.http.volley;

/**
 * 网络连接错误
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }
    
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
