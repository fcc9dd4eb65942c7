/*
 * Holds a reply whose annotated fields start at position 1. It has a one-position result, a
 * two-position package number held as a short, and a four-position downloaded byte count, ending
 * at position 7. Position 0 has no field, so nothing from it is stored here.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class UpgradeRequestResult {
    @RkField(position = 1, length = 1)
    private byte result;
    /**
     * Positions 2 and 3 map to a short, unlike the int used for two-position package numbers in
     * the start and end package records.
     */
    @RkField(position = 2, length = 2)
    private short upgradePackageNo;
    //已下载的固件的字节数
    @RkField(position = 4, length = 4)
    private int downloadedFileSize;

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public short getUpgradePackageNo() {
        return upgradePackageNo;
    }

    public void setUpgradePackageNo(short upgradePackageNo) {
        this.upgradePackageNo = upgradePackageNo;
    }

    public int getDownloadedFileSize() {
        return downloadedFileSize;
    }

    public void setDownloadedFileSize(int downloadedFileSize) {
        this.downloadedFileSize = downloadedFileSize;
    }

    @Override
    public String toString() {
        return "UpgradeRequestResult{" +
                "result=" + result +
                ", upgradePackageNo=" + upgradePackageNo +
                ", downloadedFileSize=" + downloadedFileSize +
                '}';
    }
}
