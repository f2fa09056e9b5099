package cn.garrotro.quanjia.http.volley;

/**
 * 超时错误
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {}
