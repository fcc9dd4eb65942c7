package com.garvatec.upgrade.utils;

import com.garvatec.ble.FrameCodec;

public class ParamUtils {
    /**
     * 根据IMEI 获取 10个字节的byte数据，前两个字节为 0，其后为 IMEI 的 BCD 编码
     */
    public static byte[] getImeiBytes(String imei) {
        byte[] imeiBytes = BCDDecode.str2Bcd(imei);
        byte[] result = new byte[10];
        result[0] = 0;
        result[1] = 0;
        for (int i = 0; i < imeiBytes.length; i++) {
            result[i + 2] = imeiBytes[i];
        }
        return result;
    }

    /**
     * Layout: one status byte from FrameCodec.flagByte(status), the 10 IMEI bytes, then a trailing 0x01, 12 bytes
     * in all.
     */
    public static byte[] getGpsStatusParamsBytes(String imei, boolean status) {
        byte[] gpsStatus = {FrameCodec.flagByte(status)};
        byte[] imeiBytes = getImeiBytes(imei);
        byte[] gpsObj = {0x01};
        byte[] result = new byte[gpsStatus.length + imeiBytes.length + gpsObj.length];
        for (int i = 0; i < gpsStatus.length; i++) {
            result[i] = gpsStatus[i];
        }
        for (int i = 0; i < imeiBytes.length; i++) {
            result[i + gpsStatus.length] = imeiBytes[i];
        }
        for (int i = 0; i < gpsObj.length; i++) {
            result[i + gpsStatus.length + imeiBytes.length] = gpsObj[i];
        }
        return result;
    }
}
