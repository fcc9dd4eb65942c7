package com.garvatec.ble;

/**
 * 请求重试策略
 */
public interface r {
    /**
     * 当前超时 (毫秒)
     */
    int a();

    /**
     * 已重试次数
     */
    int b();

    /**
     * 准备重试; 次数用完时抛出 error
     */
    void a(BleError error) throws BleError;
}
