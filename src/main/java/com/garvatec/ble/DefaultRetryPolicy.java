/*
 * Retry policy whose timeout grows by the backoff factor on each retry and which rethrows the
 * error once maxRetries is exceeded.
 */
package com.garvatec.ble;

/**
 * 默认重试策略: 每次重试超时按 backoff 增长, 超过 maxRetries 次后放弃
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoff;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.currentTimeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(BleError error) throws BleError {
        currentRetryCount++;
        // The timeout grows before the limit check, so it grows even on the retry that gives up:
        // 2500 with a backoff of 1 becomes 5000, then 10000.
        currentTimeoutMs += (int) (currentTimeoutMs * backoff);
        // With maxRetries 1 the first call returns and the second throws the given error; with 0
        // the first call already throws.
        if (currentRetryCount > maxRetries) {
            throw error;
        }
    }
}
