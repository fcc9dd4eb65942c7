/*
 * Computes MD5 digests, either of a byte array or of a whole file read into memory. The file
 * digest is returned as a 32-character lowercase hex string. Any failure is printed and yields
 * null instead of an exception.
 */
package com.garvatec.upgrade.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    static char hexdigits[] = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e',
            'f'};

    /**
     * 计算文件内容的 MD5，返回小写十六进制字符串；出错时返回 null
     */
    public static String getMD5(File file) {
        String result = null;
        FileInputStream fis = null;
        try {

            // The buffer is sized from the length reported before reading. If more bytes arrive
            // than that, the copy below throws, and the catch turns it into a null result.
            int size = (int) file.length();
            byte[] bt = new byte[size];
            fis = new FileInputStream(file);

            byte[] b = new byte[1024];
            int n = 0;
            int i = 0;

            while ((n = fis.read(b)) != -1) {

                for (int j = 0; j < n; j++) {
                    bt[i + j] = b[j];
                }
                i = i + n;
            }

            byte[] res = null;
            // A null digest from the byte overload would make byteToHexString throw, which the
            // catch also turns into null.
            res = getMD5(bt);
            result = byteToHexString(res);// 字节数组转换为 String 类型

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the 16-byte digest, or null if no MD5 provider exists.
     */
    public static byte[] getMD5(byte[] source) {
        byte[] s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source, 0, source.length);
            s = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return s;
    }

    private static String byteToHexString(byte[] tmp) {
        char str[] = new char[16 * 2];
        int k = 0;// 表示转换结果中对应的字符位置
        for (int i = 0; i < 16; i++) {
            byte byte0 = tmp[i];

            // The byte is sign-extended when it is shifted, so the 0xf mask is needed. For
            // example, 0xA5 becomes 0xFFFFFFA5, shifting by 4 gives 0x0FFFFFFA, and the mask
            // leaves 0xA, which is the digit 'a'.
            str[k++] = hexdigits[byte0 >>> 4 & 0xf];

            str[k++] = hexdigits[byte0 & 0xf];
        }

        return new String(str);
    }
}
