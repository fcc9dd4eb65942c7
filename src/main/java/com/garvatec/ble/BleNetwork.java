/*
 * Performs one request against the device and returns its data and timing, or throws a BleError.
 */
package com.garvatec.ble;

/**
 * 执行蓝牙请求的网络层
 */
public interface BleNetwork {
    BleResponse performRequest(BaseRequest<?> request) throws BleError;
}
