/*
 * Carries the BleError that ended a request; the field is package-private so BleRequestError can
 * read it.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;

/**
 * 描述：Rk4102 请求失败时交给 BleRequest.OnErrorListener 的参数，带着结束请求的错误
 */
public class ErrorParams {
    final BleError error;

    public ErrorParams(BleError error) {
        this.error = error;
    }
}
