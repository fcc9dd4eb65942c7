/*
 * Produces and recognises the common auth code, a 16-byte array with every byte 0xFF, as raw
 * bytes, as a Base64 string or as a comparison target. Each method fills a new array, so a caller
 * may change a returned array without affecting later calls.
 */
package com.garvatec.ble.toolbox.protocol;

import android.util.Base64;

import java.util.Arrays;

public class Rk410BleUtil {

    public static boolean isCommonAuthCode(byte[] authCode) {
        byte[] commonAuthCode = new byte[16];
        for (int i = 0; i < commonAuthCode.length; i++) {
            commonAuthCode[i] = (byte) 0xFF;
        }
        // Arrays.equals gives false for null or for any length other than 16.
        return Arrays.equals(authCode, commonAuthCode);
    }

    public static byte[] createCommonAuthCode() {
        byte[] commonAuthCode = new byte[16];
        for (int i = 0; i < commonAuthCode.length; i++) {
            commonAuthCode[i] = (byte) 0xFF;
        }
        return commonAuthCode;
    }

    public static String createCommonAuthCodeStr() {
        byte[] commonAuthCode = new byte[16];
        for (int i = 0; i < commonAuthCode.length; i++) {
            commonAuthCode[i] = (byte) 0xFF;
        }
        // Base64.DEFAULT appends a trailing newline to the encoded text.
        return Base64.encodeToString(commonAuthCode, Base64.DEFAULT);
    }
}
