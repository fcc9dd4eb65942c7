package com.jalberia.ailv.eventbus;

/**
 * 还车成功事件
 */

public class ReturnCarEvent {
}
