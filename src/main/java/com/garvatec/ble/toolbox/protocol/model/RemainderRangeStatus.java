/*
 * Reads only byte 0 of the reply into status, so an empty reply fails in bytes2entity.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：剩余里程显示状态，由功能码 15 读回复的数据部分解析，1 为开启
 */
public class RemainderRangeStatus {
    @RkField(position = 0, length = 1)
    private int status;

    public int getStatus() {
        return status;
    }
}
