/*
 * Holds one subscriber so that onResponse can pass a ConfigResult to
 * Rk410ApiServiceImpl$16._lambda$call$0 together with that subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$16$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$16$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$16$$Lambda$1(subscriber);
    }

    /**
     * Each call returns a new instance bound to the given subscriber.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$16$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A response that is not a ConfigResult fails this cast with ClassCastException, while
        // null passes through.
        Rk410ApiServiceImpl$16._lambda$call$0(this.subscriber, (ConfigResult) response);
    }
}
