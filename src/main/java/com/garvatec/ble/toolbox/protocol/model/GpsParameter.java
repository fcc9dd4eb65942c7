package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：网关(GPS)参数，由功能码 21 读回复的数据部分解析：
 * [状态, 0, 0, IMEI 的 BCD 码 8 字节, 0x01]
 */
public class GpsParameter {
    //网关状态 1 开启
    @RkField(position = 0, length = 1)
    private int status;
    //IMEI 的 BCD 码
    @RkField(position = 3, length = 8)
    private byte[] imei;

    public int getStatus() {
        return status;
    }

    /**
     * imei ends at byte 10, so the reply needs 11 bytes. The trailing 0x01 is not read.
     */
    public byte[] getImei() {
        return imei;
    }
}
