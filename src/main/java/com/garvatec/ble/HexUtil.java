package com.garvatec.ble;

public class HexUtil {

    public static String bytesToHex(byte[] bytes) {
        return j.a(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        return j.a(hex);
    }
}
