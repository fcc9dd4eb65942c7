package com.garvatec.ble;

/**
 * 等待响应超时
 */
public class TimeoutError extends BleError {
}
