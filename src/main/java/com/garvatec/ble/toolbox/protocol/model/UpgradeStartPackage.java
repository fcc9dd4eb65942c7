/*
 * Holds a two-position package number, a four-position current package size and a four-position
 * download file size, ten positions in all. The accessors are unchecked ints, and toString prints
 * the fields in position order.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class UpgradeStartPackage {
    @RkField(position = 0, length = 2)
    private int packageNo;
    /**
     * Starts right after the two-position package number, so this size occupies positions 2 to 5
     * and the file size positions 6 to 9.
     */
    @RkField(position = 2, length = 4)
    private int curPackageSize;
    @RkField(position = 6, length = 4)
    private int downloadFileSize;

    public int getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public int getCurPackageSize() {
        return curPackageSize;
    }

    public void setCurPackageSize(int curPackageSize) {
        this.curPackageSize = curPackageSize;
    }

    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public void setDownloadFileSize(int downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    @Override
    public String toString() {
        return "UpgradeStartPackage{" +
                "packageNo=" + packageNo +
                ", curPackageSize=" + curPackageSize +
                ", downloadFileSize=" + downloadFileSize +
                '}';
    }
}
