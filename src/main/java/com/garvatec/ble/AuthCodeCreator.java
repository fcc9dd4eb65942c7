/*
 * Callback a request uses to ask for an auth code, which is answered later through the
 * AuthCodeDeliverer passed in.
 */
package com.garvatec.ble;

import com.garvatec.ble.toolbox.AuthCodeDeliverer;

/**
 * 连接设备前提供鉴权码
 */
public interface AuthCodeCreator {
    void getAuthCode(AuthCodeDeliverer deliverer);
}
