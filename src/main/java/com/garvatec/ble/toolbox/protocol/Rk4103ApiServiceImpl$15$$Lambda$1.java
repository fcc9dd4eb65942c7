/*
 * Forwards each onResponse value, cast to ConfigResult, together with the captured Subscriber to
 * Rk4103ApiServiceImpl$15._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

/**
 * 配置电池参数
 */
final class Rk4103ApiServiceImpl$15$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$15$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$15$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$15$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A null response passes the cast and reaches the handler as null, while any type other
        // than ConfigResult throws ClassCastException here.
        Rk4103ApiServiceImpl$15._lambda$call$0(this.subscriber, (ConfigResult) response);
    }
}
