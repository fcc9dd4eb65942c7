/*
 * Pairs an index at position 0 with a MAC address stored as six positions of bytes. setMacAddress
 * turns a text address into those bytes, and getMacAddress renders them back through
 * HexUtil.bytesToHex.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

public class RemoteController {
    @RkField(position = 0, length = 1)
    private int index;
    @RkField(position = 1, length = 6)
    private byte[] macAddressBytes;

    private String macAddress;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Built from the byte array rather than the stored text, so the result has no colons even when
     * the input had them.
     */
    public String getMacAddress() {
        return HexUtil.bytesToHex(macAddressBytes);
    }

    /**
     * Colons are stripped before hexToBytes, so the hex pairs are joined into one twelve-digit
     * string. A null argument throws NullPointerException at replace.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress.replace(":", "");
        this.macAddressBytes = HexUtil.hexToBytes(this.macAddress);
    }

    @Override
    public String toString() {
        return "RemoteController{" +
                "index=" + index +
                ", macAddress='" + getMacAddress() + '\'' +
                '}';
    }
}
