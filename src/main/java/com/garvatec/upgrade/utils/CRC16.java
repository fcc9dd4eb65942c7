/*
 * Computes a 16-bit CRC over a byte array.
 */
package com.garvatec.upgrade.utils;

/**
 * 描述：升级包的 CRC16 校验(CRC-16/MODBUS：多项式 0x8005 反序 0xA001，初值 0xFFFF)
 */
public class CRC16 {

    public static short GetCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Returned as a signed short, so results above 0x7FFF read as negative; empty input
        // returns 0xFFFF, that is -1.
        return (short) crc;
    }
}
