/*
 * Lock address and key; only the address can be changed after creation.
 */
package com.jalberia.ailv.models;

/**
 * 车锁的蓝牙物理地址和密钥
 */
public class MacAddressModel {

    private String mac2;
    private String key;

    public String getMac2() {
        return mac2;
    }

    public void setMac2(String mac2) {
        this.mac2 = mac2;
    }

    public String getKey() {
        return key;
    }
}
