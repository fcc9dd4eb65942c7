/*
 * Carries the outcome of an authentication step. result (one unit at position 0) and address (six
 * units at position 1) carry RkField annotations, while authCode, authCodeStr and
 * connectedDeviceAddress are plain properties set by callers. The code in result alone drives
 * isSuccess and getResultDesc.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

import java.util.Locale;

/**
 * 描述：鉴权结果
 */
public class AuthResult {
    //对应鉴权码
    private byte[] authCode;
    private String  authCodeStr;
    // 已经连接的设备地址
    private String connectedDeviceAddress;
    // 是否成功
    private boolean success;
    /**
     * Result code: 0 counts as success, and error() sets 1.
     */
    @RkField(length = 1, position = 0)
    private int result;
    //鉴权结果成功时，ble4.0设备的地址。
    // 鉴权结果错误时，查询已经连接上的EDR设备地址
    @RkField(length = 6, position = 1)
    private byte[] address;

    /**
     * Builds a failure locally: result 1 makes isSuccess false, and authCode is kept by reference,
     * not copied.
     */
    public static AuthResult error(String address, byte[] authCode) {
        AuthResult result = new AuthResult();
        // Colons are stripped before conversion, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" give
        // the same input to HexUtil.hexToBytes; a null address throws here.
        result.address = HexUtil.hexToBytes(address.replace(":", ""));
        result.result = 1;
        result.authCode = authCode;
        return result;
    }


    /**
     * Derives success from result on each call, overwriting any value given earlier to setSuccess.
     */
    public boolean isSuccess() {
        success = (result == 0);
        return success;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public String getAuthCodeStr() {
        return authCodeStr;
    }

    public void setAuthCodeStr(String authCodeStr) {
        this.authCodeStr = authCodeStr;
    }

    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    public void setConnectedDeviceAddress(String connectedDeviceAddress) {
        this.connectedDeviceAddress = connectedDeviceAddress;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public int getResult() {
        return result;
    }

    /**
     * Reads six bytes, so a shorter address array throws; %02X prints a byte unsigned, so (byte)
     * 0xFF gives FF, and a null address gives an empty string.
     */
    public String getMacAddress() {
        return address != null ? String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", address[0], address[1], address[2], address[3], address[4], address[5]) : "";
    }

    /**
     * Code 1 and any unlisted code, such as 5, share the failure text.
     */
    public String getResultDesc() {
        switch (result) {
            case 0x00:
                return "鉴权成功";
            case 0x01:
            default:
                return "鉴权失败";
            case 0x02:
                return "EDR连接已存在";
            case 0x03:
                return "BLE连接已存在";
        }
    }
}
