/*
 * EventBus payload holding the code string from a successful login; the constructor sets it.
 */
package com.jalberia.ailv.eventbus;

/**
 * 微信登录成功
 */

public class WeChatLoginSuccessEvent {

    public String code;
    public WeChatLoginSuccessEvent(String code) {
        this.code = code;
    }
}
