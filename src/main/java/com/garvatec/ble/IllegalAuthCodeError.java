/*
 * Raised by AuthCodeCodec; the cause is null when the code was empty.
 */
package com.garvatec.ble;

/**
 * 鉴权码无法解码
 */
public class IllegalAuthCodeError extends BleError {

    public IllegalAuthCodeError(String message, Throwable cause) {
        super(message, cause);
    }
}
