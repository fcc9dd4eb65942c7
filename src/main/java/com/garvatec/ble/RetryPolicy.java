package com.garvatec.ble;

/**
 * 请求重试策略
 */
public interface RetryPolicy {
    /**
     * 当前超时 (毫秒)
     */
    int getCurrentTimeout();

    /**
     * 已重试次数
     */
    int getCurrentRetryCount();

    /**
     * 准备重试; 次数用完时抛出 error
     */
    void retry(BleError error) throws BleError;
}
