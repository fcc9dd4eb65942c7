package com.baidu.location;

// Stand-in for the Baidu location SDK's LocationClientOption: whether GPS is used (else only the
// network's place).
public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // The places are given in the coordinates Android has them in, whatever type is asked for.
    public void setCoorType(String coorType) {
    }
}
