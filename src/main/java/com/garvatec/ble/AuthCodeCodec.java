/*
 * Turns a Base64 auth code into the raw bytes sent to the device, and raises IllegalAuthCodeError
 * when the input is null, empty or not decodable.
 */
package com.garvatec.ble;

import android.util.Base64;

/**
 * 鉴权码 (Base64) 转为写给设备的字节
 */
public class AuthCodeCodec {

    public static byte[] decode(String authCode) throws IllegalAuthCodeError {
        // Null and empty input fail here, before decoding, and the error then has no cause.
        if (authCode == null || authCode.isEmpty()) {
            throw new IllegalAuthCodeError("鉴权码为空", null);
        }
        try {
            return Base64.decode(authCode, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Android's Base64 reports bad input with IllegalArgumentException, which is rewrapped
            // so callers only handle BleError subtypes.
            throw new IllegalAuthCodeError("鉴权码无法解码", e);
        }
    }
}
