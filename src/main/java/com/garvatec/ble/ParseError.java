/*
 * Wraps the exception thrown while mapping reply bytes onto a model object.
 */
package com.garvatec.ble;

/**
 * 响应数据解析失败
 */
public class ParseError extends BleError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
