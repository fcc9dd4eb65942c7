/*
 * Immutable description of one firmware upgrade: the target device, the version and the file, all
 * fixed at construction.
 */
package com.garvatec.upgrade.model;

import java.io.File;

/**
 * 描述：一次UE固件升级的信息：设备地址、固件版本号(十进制, 至少6位)和升级文件
 */
public class UpgradeUe {
    //设备地址
    private String macAddress;
    //固件版本号
    private int firmwareVersion;
    //升级文件
    private File upgradeFile;

    /**
     * Arguments are stored without checks, so a null address or file only shows up where it is
     * later used.
     */
    public UpgradeUe(String macAddress, int firmwareVersion, File upgradeFile) {
        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
        this.upgradeFile = upgradeFile;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public File getUpgradeFile() {
        return upgradeFile;
    }
}
