/*
 * Checked base exception for BLE request failures; the error types here extend it, and
 * RequestQueue wraps runtime exceptions in it.
 */
package com.garvatec.ble;

/**
 * 蓝牙请求错误
 */
public class BleError extends Exception {

    public BleError() {
    }

    public BleError(String message) {
        super(message);
    }

    public BleError(Throwable cause) {
        super(cause);
    }

    public BleError(String message, Throwable cause) {
        super(message, cause);
    }
}
