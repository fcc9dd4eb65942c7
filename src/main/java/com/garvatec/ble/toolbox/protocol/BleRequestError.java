/*
 * Passes ErrorParams.error to Exception(Throwable), so the message is that error's toString.
 */
package com.garvatec.ble.toolbox.protocol;

/**
 * 描述：Rk4102ApiServiceImpl 交给订阅者的错误，原因是请求的 BleError
 */
public class BleRequestError extends Exception {

    public BleRequestError(ErrorParams errorParams) {
        super(errorParams.error);
    }
}
