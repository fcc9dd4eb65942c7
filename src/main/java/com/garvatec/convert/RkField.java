/*
 * Declares for each field where its value sits in a packet; RkFieldConverter reads the annotation
 * at run time.
 */
package com.garvatec.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 协议字段: 在数据包中的字节位置和长度; bitLength 不为 0 时只取这几个字节组成的字中的一段位
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RkField {
    int position();

    int length();

    /**
     * Counted from the least significant bit of the big-endian word, so bit 0 is mask 0x01 of the
     * last byte.
     */
    int bitPosition() default 0;

    /**
     * 0 means the whole word is used; a positive count selects that many bits.
     */
    int bitLength() default 0;
}
