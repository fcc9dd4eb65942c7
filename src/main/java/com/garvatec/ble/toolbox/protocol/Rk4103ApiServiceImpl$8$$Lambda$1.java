/*
 * Bridges the p.b success callback to Rk4103ApiServiceImpl$8. onResponse casts the delivered
 * object to RK4103Fault and hands it, with the captured subscriber, to _lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$8$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$8$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$8$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$8$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // Any object that is not an RK4103Fault fails here with ClassCastException.
        Rk4103ApiServiceImpl$8._lambda$call$0(this.arg$1, (RK4103Fault) obj);
    }
}
