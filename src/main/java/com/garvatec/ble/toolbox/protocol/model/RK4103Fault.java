/*
 * Stores fault bytes as one raw array, set and read through the accessors. The field has no
 * RkField annotation, so bytes2entity leaves it untouched.
 */
package com.garvatec.ble.toolbox.protocol.model;

/**
 * 描述：RK4103 故障信息，保存 SPIRIT_FAULTDATA 通知的原始字节
 */
public class RK4103Fault {
    private byte[] faultBytes;

    public byte[] getFaultBytes() {
        return faultBytes;
    }

    public void setFaultBytes(byte[] faultBytes) {
        this.faultBytes = faultBytes;
    }
}
