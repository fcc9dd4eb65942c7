package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：升级结果，由 SPIRIT_UEUPGRADE 上的通知整帧解析：[命令, 结果, 原因]
 */
public class UpgradeResult {
    //结果 0 失败，1、2 可继续
    @RkField(position = 1, length = 1)
    private int result;
    //失败原因 1 包CRC错误 2 写FLASH错误 3 接收数据和包数据不符 4 packet id不符
    @RkField(position = 2, length = 1)
    private int reason;

    /**
     * Byte 0 is skipped, but the frame still needs 3 bytes for reason at position 2.
     */
    public int getResult() {
        return result;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "UpgradeResult{" +
                "result=" + result +
                ", reason=" + reason +
                '}';
    }
}
