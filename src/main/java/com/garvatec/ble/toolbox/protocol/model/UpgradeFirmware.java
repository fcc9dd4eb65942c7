/*
 * Describes a firmware upgrade over eleven positions: a four-position version, a three-position
 * file length, a one-position package length, a two-position frame length and a one-position force
 * flag. The version is kept twice. One copy is the int returned by getFirmwareVersion, and the
 * other is firmwareVersionBytes, which alone carries the position annotation. Only
 * setFirmwareVersion fills both copies, so the bytes stay null until it is called.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 升级固件版本信息
 */

public class UpgradeFirmware {
    @RkField(position = 0, length = 4)
    private byte[] firmwareVersionBytes;
    //固件版本
    private int firmwareVersion;
    @RkField(position = 4, length = 3)
    private int fileLength;
    //绝对单包长度
    @RkField(position = 7, length = 1)
    private int singlePackageLength;
    //绝对单帧长度(单包内分)
    @RkField(position = 8, length = 2)
    private int singleFrameLength;
    @RkField(position = 10, length = 1)
    private int forceUpgradeFlag;

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The version's decimal text is split into three two-digit pairs, so 102030 gives bytes 10,
     * 20, 30, followed by 0xFF. Digits after the sixth are ignored. A value with fewer than six
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        this.firmwareVersionBytes = new byte[4];

        //十进制版本号每两位一个字节，最后一个字节固定为0xFF
        firmwareVersionBytes[0] = (byte) Integer.parseInt(String.valueOf(firmwareVersion).substring(0, 2));
        firmwareVersionBytes[1] = (byte) Integer.parseInt(String.valueOf(firmwareVersion).substring(2, 4));
        firmwareVersionBytes[2] = (byte) Integer.parseInt(String.valueOf(firmwareVersion).substring(4, 6));
        firmwareVersionBytes[3] = (byte) 0xFF;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getSinglePackageLength() {
        return singlePackageLength;
    }

    public void setSinglePackageLength(int singlePackageLength) {
        this.singlePackageLength = singlePackageLength;
    }

    public int getSingleFrameLength() {
        return singleFrameLength;
    }

    public void setSingleFrameLength(int singleFrameLength) {
        this.singleFrameLength = singleFrameLength;
    }

    public int getForceUpgradeFlag() {
        return forceUpgradeFlag;
    }

    public void setForceUpgradeFlag(int forceUpgradeFlag) {
        this.forceUpgradeFlag = forceUpgradeFlag;
    }

    @Override
    public String toString() {
        return "UpgradeFirmware{" +
                "firmwareVersion=" + firmwareVersion +
                ", fileLength=" + fileLength +
                ", singlePackageLength=" + singlePackageLength +
                ", singleFrameLength=" + singleFrameLength +
                ", forceUpgradeFlag=" + forceUpgradeFlag +
                '}';
    }
}
