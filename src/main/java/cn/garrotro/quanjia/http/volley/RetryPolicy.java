package cn.garrotro.quanjia.http.volley;

/**
 * 重新请求策略
 */
public interface RetryPolicy {

    /**
     * 返回当前请求超时的时间
     */
    public int getCurrentTimeout();

    /**
     * 请求超时重试的次数.
     */
    public int getCurrentRetryCount();

    /**
     * 准备执行另一个重试
     * @param error 最后遇到错误异常
     */
    public void retry(VolleyError error) throws VolleyError;
}
