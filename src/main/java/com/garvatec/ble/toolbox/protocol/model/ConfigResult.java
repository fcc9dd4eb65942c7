/*
 * Keeps two of the four bytes in a parameter-setting reply; bytes 0 and 2 of the frame are
 * skipped.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：参数设置结果，由车辆在 SPIRIT_WRT_PARAM / SPIRIT_PARAM_RST 上回复的整帧解析：
 * [读写标志, 功能码, 长度, 结果]，结果 0 为成功
 */
public class ConfigResult {
    //功能码
    @RkField(position = 1, length = 1)
    private int code;
    //设置结果
    @RkField(position = 3, length = 1)
    private int result;

    public int getCode() {
        return code;
    }

    /**
     * A frame shorter than 4 bytes fails in bytes2entity, because result sits at position 3.
     */
    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ConfigResult{" +
                "code=" + code +
                ", result=" + result +
                '}';
    }
}
