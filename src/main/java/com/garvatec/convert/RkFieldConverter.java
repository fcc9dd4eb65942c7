/*
 * Converts in both directions between annotated objects and byte arrays, using reflection.
 * bytes2entity reads each annotated field out of a packet. entity2bytes sizes a zeroed buffer from
 * the annotations and writes each field into it. Both use the same big-endian word and bit layout.
 */
package com.garvatec.convert;

import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.lang.reflect.Field;

/**
 * 按 {@link RkField} 注解在实体和数据包之间转换; 多字节数值为大端, 位字段共用同一个字
 */
public class RkFieldConverter {

    /**
     * 用数据包填充实体的注解字段, 返回同一个实体
     */
    public static <T> T bytes2entity(T entity, byte[] bytes) throws IllegalAccessException, RkFieldException, FieldConvertException {
        // getDeclaredFields covers only the class's own fields, not inherited ones.
        for (Field field : entity.getClass().getDeclaredFields()) {
            RkField rkField = field.getAnnotation(RkField.class);
            if (rkField == null) {
                continue;
            }
            int position = rkField.position();
            int length = rkField.length();
            // Checked for each field: a null packet, or one that ends before position + length,
            // throws. For example, position 3 with length 1 needs at least 4 bytes.
            if (bytes == null || bytes.length < position + length) {
                throw new FieldConvertException(field.getName() + ": 数据长度不足");
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            // Byte arrays get exactly length bytes copied; bitPosition and bitLength are ignored.
            if (type == byte[].class) {
                byte[] value = new byte[length];
                System.arraycopy(bytes, position, value, 0, length);
                field.set(entity, value);
                continue;
            }
            if (length > 4) {
                throw new RkFieldException(field.getName() + ": 长度不支持 " + length);
            }
            long word = 0;
            for (int i = 0; i < length; i++) {
                // Big-endian: bytes 0x01 and 0x02 give word 0x0102, which is 258.
                word = (word << 8) | (bytes[position + i] & 0xFF);
            }
            if (rkField.bitLength() > 0) {
                // For example, word 0x21 with bitPosition 5 and bitLength 1 gives (0x21 >>> 5) & 1
                // = 1.
                word = (word >>> rkField.bitPosition()) & ((1L << rkField.bitLength()) - 1);
            }
            // Narrowing keeps the low bits: a 2-byte 0xFFFF becomes -1 in a short but 65535 in an
            // int.
            if (type == int.class) {
                field.setInt(entity, (int) word);
            } else if (type == short.class) {
                field.setShort(entity, (short) word);
            } else if (type == byte.class) {
                field.setByte(entity, (byte) word);
            } else {
                throw new RkFieldException(field.getName() + ": 类型不支持 " + type);
            }
        }
        return entity;
    }

    /**
     * 把实体的注解字段写成数据包, 长度为最远字段的末尾
     */
    public static <T> byte[] entity2bytes(T entity) {
        Field[] fields = entity.getClass().getDeclaredFields();
        int size = 0;
        for (Field field : fields) {
            RkField rkField = field.getAnnotation(RkField.class);
            if (rkField != null) {
                // The buffer size is the furthest field end; fields at bytes 0 to 1 and at byte 3
                // give 4 bytes, with byte 2 left zero.
                size = Math.max(size, rkField.position() + rkField.length());
            }
        }
        byte[] bytes = new byte[size];
        try {
            for (Field field : fields) {
                RkField rkField = field.getAnnotation(RkField.class);
                if (rkField == null) {
                    continue;
                }
                field.setAccessible(true);
                int position = rkField.position();
                int length = rkField.length();
                Object value = field.get(entity);
                if (value instanceof byte[]) {
                    byte[] array = (byte[]) value;
                    // A shorter array leaves the rest of the slot zero; a longer one is cut to
                    // length.
                    System.arraycopy(array, 0, bytes, position, Math.min(length, array.length));
                    continue;
                }
                if (value == null) {
                    continue;
                }
                long word = ((Number) value).longValue();
                if (rkField.bitLength() > 0) {
                    // For example, value 1 with bitPosition 5 becomes 0x20; bits of the value
                    // above bitLength are masked off first.
                    word = (word & ((1L << rkField.bitLength()) - 1)) << rkField.bitPosition();
                }
                // 从低字节写起, 超出长度的高位丢掉; 位字段与已写入的位相或
                for (int i = position + length - 1; i >= position; i--) {
                    // For example, flags at bits 0 and 5 of the same byte end up as 0x21.
                    bytes[i] |= (byte) word;
                    word >>>= 8;
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection access failures leave as an unchecked IllegalStateException, so callers
            // need no checked catch.
            throw new IllegalStateException(e);
        }
        return bytes;
    }
}
