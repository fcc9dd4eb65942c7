/*
 * Adapts a p.b response callback to an Rx subscriber. The factory stores the subscriber, and
 * onResponse casts the result to UpgradeRequestResult and passes both to
 * Rk410ApiServiceImpl$27._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$27$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$27$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$27$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$27$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // The cast throws ClassCastException if obj is neither null nor an UpgradeRequestResult.
        Rk410ApiServiceImpl$27._lambda$call$0(this.subscriber, (UpgradeRequestResult) obj);
    }
}
