/*
 * Converts between byte arrays and hex strings, two characters per byte.
 */
package com.garvatec.ble;

/**
 * 十六进制转换 (小写输出, 大小写输入均可)
 */
public class HexUtil {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            // Null becomes an empty string, not an exception.
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask removes sign extension: (byte) 0xA5 is -91, and (-91 >> 4) & 0xF is 10,
            // which gives "a5".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last character, and a pair that is not hex throws
        // NumberFormatException; "ff" gives (byte) 255, which is -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
