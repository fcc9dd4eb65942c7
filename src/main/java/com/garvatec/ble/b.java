package com.garvatec.ble;

/**
 * 执行蓝牙请求的网络层
 */
public interface b {
    e performRequest(m<?> request) throws BleError;
}
