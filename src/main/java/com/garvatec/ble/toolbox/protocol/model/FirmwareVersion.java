/*
 * Holds a nine-position version record whose first position, type, decides how the other eight are
 * turned into text. getSoftVersionCode and getFirmVersionCode both branch on getType, so type must
 * be set before either is read. The raw frame can be stored separately through setOriginBytes and
 * echoed back as hex by toHexString.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

public class FirmwareVersion {
    //决定版本号的显示格式：0、1、2
    @RkField(position = 0, length = 1)
    private byte type;

    @RkField(position = 1, length = 1)
    private byte softVersionCode1;
    @RkField(position = 2, length = 1)
    private byte softVersionCode2;
    @RkField(position = 3, length = 1)
    private byte softVersionCode3;
    @RkField(position = 4, length = 1)
    private byte softVersionCode4;

    @RkField(position = 5, length = 1)
    private byte firmVersionCode1;
    @RkField(position = 6, length = 1)
    private byte firmVersionCode2;
    @RkField(position = 7, length = 1)
    private byte firmVersionCode3;
    @RkField(position = 8, length = 1)
    private byte firmVersionCode4;

    /**
     * Has no RkField annotation, so it is filled only by setOriginBytes.
     */
    private byte[] originBytes;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Each code is padded to two decimal digits. Type 0 joins codes 1 and 2, a dot, then code 3,
     * so 1, 2, 3 gives "0102.03". Type 1 also appends code 4, giving "0102.0304". Type 2 uses
     * codes 2, 3 and 4 instead. Any other type returns an empty string. Bytes are formatted as
     * signed values, so 0xFF prints as "-1".
     */
    public String getSoftVersionCode() {
        String sv = "";
        if (getType() == 0) {
            sv =
                    String.format("%02d", softVersionCode1) + String.format("%02d", softVersionCode2) + "."
                            + String.format("%02d", softVersionCode3);
        } else if (getType() == 1) {
            sv =
                    String.format("%02d", softVersionCode1) + String.format("%02d", softVersionCode2) + "."
                            + String.format("%02d", softVersionCode3) + String.format("%02d", softVersionCode4);
        } else if (getType() == 2) {
            sv =
                    String.format("%02d", softVersionCode2) + String.format("%02d", softVersionCode3) + "."
                            + String.format("%02d", softVersionCode4);
        }

        return sv;
    }

    public String getFirmVersionCode() {
        String fv = "";
        // Types 0 and 2 turn each of the four bytes into one character, so bytes 65, 66, 49, 50
        // read "AB12". Type 1 prints them as two-digit numbers instead. Other types return an
        // empty string.
        if (getType() == 0 || getType() == 2) {
            fv =
                    String.valueOf((char) firmVersionCode1) + String.valueOf((char) firmVersionCode2) + String
                            .valueOf((char) firmVersionCode3) + String.valueOf((char) firmVersionCode4);
        } else if (getType() == 1) {
            fv =
                    String.format("%02d", firmVersionCode1) + String.format("%02d", firmVersionCode2) + String
                            .format("%02d", firmVersionCode3) + String.format("%02d", firmVersionCode4);
        }
        return fv;
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    /**
     * Returns an empty string until setOriginBytes has stored a non-null array.
     */
    public String toHexString() {
        if (originBytes != null) {
            return HexUtil.bytesToHex(originBytes);
        }
        return "";
    }

    @Override
    public String toString() {
        return "FirmwareVersion{" +
                ", softVersionCode='" + getSoftVersionCode() + '\'' +
                ", firmVersionCode='" + getFirmVersionCode() + '\'' +
                '}';
    }
}
