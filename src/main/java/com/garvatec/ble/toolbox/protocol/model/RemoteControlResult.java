/*
 * Decodes four one-byte values from a key-function frame. isSuccess is the only derived value, and
 * toString prints all four.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：遥控(按键功能)结果，由 SPIRIT_KEYFUNC 上的通知整帧解析：
 * [命令, 结果, 锁车状态, 电量]，结果 0 为成功
 */
public class RemoteControlResult {
    //命令
    @RkField(position = 0, length = 1)
    private int command;
    //执行结果
    @RkField(position = 1, length = 1)
    private int result;
    //锁车状态 1 已锁
    @RkField(position = 2, length = 1)
    public int locked;
    //电量百分比
    @RkField(position = 3, length = 1)
    public int battery;

    /**
     * True only when byte 1 was 0; any other code, such as 1, counts as a failure.
     */
    public boolean isSuccess() {
        return result == 0;
    }

    @Override
    public String toString() {
        return "RemoteControlResult{" +
                "command=" + command +
                ", result=" + result +
                ", locked=" + locked +
                ", battery=" + battery +
                '}';
    }
}
