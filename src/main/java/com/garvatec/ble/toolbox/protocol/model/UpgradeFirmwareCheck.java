/*
 * Carries a firmware MD5 digest both as hex text and as sixteen positions of bytes. setMd5 fills
 * both from one string, and a 32-digit hex string matches the sixteen positions.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

/**
 * 传送固件MD5值
 */
public class UpgradeFirmwareCheck {
    @RkField(position = 0, length = 16)
    private byte[] md5Bytes;

    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
        this.md5Bytes = HexUtil.hexToBytes(md5);
    }

    @Override
    public String toString() {
        return "UpgradeFirmwareCheck{" +
                "md5='" + md5 + '\'' +
                '}';
    }
}
