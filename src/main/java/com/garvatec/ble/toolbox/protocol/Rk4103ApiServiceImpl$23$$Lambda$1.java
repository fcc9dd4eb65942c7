/*
 * Adapts a response callback to an Rx subscriber. Each response object is cast to ConfigResult and
 * passed, with the stored subscriber, to a static helper of Rk4103ApiServiceImpl$23.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$23$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$23$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$23$$Lambda$1(subscriber);
    }

    /**
     * Each call builds a new instance bound to the given subscriber.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$23$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // The cast throws ClassCastException before the helper runs if the object is not a
        // ConfigResult.
        Rk4103ApiServiceImpl$23._lambda$call$0(this.arg$1, (ConfigResult) obj);
    }
}
