package com.garvatec.ble;

/**
 * 蓝牙响应: 收到的数据和耗时
 */
public class e {
    public final byte[] a;
    public final long elapsedMs;

    public e(byte[] data, long elapsedMs) {
        this.a = data;
        this.elapsedMs = elapsedMs;
    }
}
