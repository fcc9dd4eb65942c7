/*
 * Answers AuthCodeCreator.getAuthCode with a code and the number of attempts remaining.
 */
package com.garvatec.ble.toolbox;

import com.garvatec.ble.BleError;

/**
 * 接收鉴权码; error 不为空时放弃连接
 */
public interface AuthCodeDeliverer {
    void postAuthCode(String authCode, int remainAttempts, BleError error);
}
