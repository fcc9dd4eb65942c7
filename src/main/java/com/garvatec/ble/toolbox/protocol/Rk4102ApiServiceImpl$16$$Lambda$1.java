/*
 * Holds one Subscriber. When onResponse is called, it casts the response to ConfigResult and
 * passes both to Rk4102ApiServiceImpl$16._lambda$call$0, which decides what the subscriber
 * receives.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final /* synthetic */ class Rk4102ApiServiceImpl$16$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk4102ApiServiceImpl$16$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4102ApiServiceImpl$16$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4102ApiServiceImpl$16$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // A response that is not a ConfigResult throws ClassCastException here, before the
        // subscriber is reached.
        Rk4102ApiServiceImpl$16._lambda$call$0(this.subscriber, (ConfigResult) obj);
    }
}
