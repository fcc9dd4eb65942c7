/*
 * Plain mutable holder in which each of the three fields has a getter and a setter. No field is
 * validated. MyApplication keeps one instance in memory without persisting it.
 */
package com.jalberia.ailv.models;

/**
 * 当前骑行所用的车锁：车辆编号、蓝牙地址和鉴权码
 */
public class RkCCUDevice {

    private String sn;
    private String macAddress;
    private String authCode;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
