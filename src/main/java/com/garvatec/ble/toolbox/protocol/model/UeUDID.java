/*
 * Holds a type at position 0 and a twelve-position identifier. getUdid renders the identifier as
 * hex only for type 0x01 or 0x02 and otherwise returns an empty string. The raw frame can be
 * stored through setOriginBytes and echoed back by toHexString.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

public class UeUDID {
    @RkField(position = 0, length = 1)
    private byte type;
    @RkField(position = 1, length = 12)
    private byte[] udidBytes;

    private byte[] originBytes;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getUdid() {
        String udid = "";

        // An identifier that was never set also yields an empty string, the same result as an
        // unsupported type.
        if (udidBytes != null) {
            if (getType() == 0x01) {
                udid = HexUtil.bytesToHex(udidBytes);
            } else if (getType() == 0x02) {
                udid = HexUtil.bytesToHex(udidBytes);
            }
        }

        return udid;
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public String toHexString() {
        if (originBytes != null) {
            return HexUtil.bytesToHex(originBytes);
        }
        return "";
    }
}
