/*
 * Holds a package number at positions 0 and 1 and a package CRC at positions 2 and 3, four
 * positions in all. Both are unchecked ints with accessors and a toString.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class UpgradeEndPackage {
    @RkField(position = 0, length = 2)
    private int packageNo;
    @RkField(position = 2, length = 2)
    private int packageCRC;

    public int getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public int getPackageCRC() {
        return packageCRC;
    }

    /**
     * The CRC is stored as given; nothing here computes it or compares it with package data.
     */
    public void setPackageCRC(int packageCRC) {
        this.packageCRC = packageCRC;
    }

    @Override
    public String toString() {
        return "UpgradeEndPackage{" +
                "packageNo=" + packageNo +
                ", packageCRC=" + packageCRC +
                '}';
    }
}
