/*
 * BleError with a message only. RequestQueue.add does not throw it, since the limit check happens
 * before add is called.
 */
package com.garvatec.ble;

/**
 * 请求队列任务数已达上限
 */
public class QueueBeFullError extends BleError {

    public QueueBeFullError(String message) {
        super(message);
    }
}
