/*
 * EventBus payload that reports in the public isSuccess flag whether a payment succeeded.
 */
package com.jalberia.ailv.eventbus;

/**
 * 支付结果事件
 */

public class PayResultEvent {

    public boolean isSuccess;

    public PayResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
