/*
 * BleError subtype for a failed authentication, with or without an underlying cause.
 */
package com.garvatec.ble;

/**
 * 鉴权失败
 */
public class AuthFailureError extends BleError {

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Throwable cause) {
        super(message, cause);
    }
}
