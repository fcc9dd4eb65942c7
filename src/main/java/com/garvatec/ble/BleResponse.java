/*
 * Holds the bytes a request received and how many milliseconds it took.
 */
package com.garvatec.ble;

/**
 * 蓝牙响应: 收到的数据和耗时
 */
public class BleResponse {
    public final byte[] data;
    public final long elapsedMs;

    public BleResponse(byte[] data, long elapsedMs) {
        this.data = data;
        this.elapsedMs = elapsedMs;
    }
}
