/*
 * Static big-endian conversions between int values and byte arrays.
 */
package com.garvatec.convert.util;

/**
 * 大端字节序转换
 */
public class ByteConvert {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Folds bytes in from the right, so {0x01, 0x02} gives 0x0102 and an empty array gives 0.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Keeps the low 16 bits, so {0xFF, 0xFF} gives -1.
     */
    public static short bytesToShort(byte[] bytes) {
        return (short) bytesToInt(bytes);
    }
}
