/*
 * Checked exception holding just a message; code that throws it must catch or declare it.
 */
package com.garvatec.convert.exception;

/**
 * 字段定义无法转换 (不支持的类型或长度)
 */
public class RkFieldException extends Exception {
    public RkFieldException(String message) {
        super(message);
    }
}
