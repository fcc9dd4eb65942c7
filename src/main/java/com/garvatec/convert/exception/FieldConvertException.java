/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.garvatec.convert.exception;

/**
 * 数据包与字段定义不符 (数据不足)
 */
public class FieldConvertException extends Exception {
    public FieldConvertException(String message) {
        super(message);
    }
}
