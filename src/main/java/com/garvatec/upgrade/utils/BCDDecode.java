/*
 * Packs a decimal digit string into BCD bytes.
 */
package com.garvatec.upgrade.utils;

/**
 * 描述：数字串转 BCD 码，每字节两位数字，高半字节在前；位数为奇数时前面补 0
 */
public class BCDDecode {

    /**
     * For "123" the padded string is "0123", giving the bytes 0x01 and 0x23; an empty string gives
     * an empty array.
     */
    public static byte[] str2Bcd(String digits) {
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] bcd = new byte[digits.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 10);
            int low = Character.digit(digits.charAt(2 * i + 1), 10);
            bcd[i] = (byte) ((high << 4) | low);
        }
        return bcd;
    }
}
