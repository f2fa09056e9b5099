/*
 * Holds one request's retry state: the timeout and the count change on each retry call, so each
 * request needs its own instance.
 */
package cn.garrotro.quanjia.http.volley;

/**
 * A timeout that grows by the backoff multiplier on each retry, up to a number of retries.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        // Starts at 2500 ms, allows one retry and uses a multiplier of 1.
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // The timeout grows by timeout times multiplier, so with the defaults 2500 becomes 5000
        // after the first retry. A multiplier of 0 keeps the timeout fixed.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        // With maxNumRetries 1, the first call returns with a count of 1, and the second call
        // throws the given error with a count of 2.
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
