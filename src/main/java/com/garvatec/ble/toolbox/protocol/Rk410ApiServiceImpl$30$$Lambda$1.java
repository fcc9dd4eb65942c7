/*
 * Adapts a stored Subscriber to a response callback: onResponse casts the incoming object to
 * UpgradeResult and hands both to Rk410ApiServiceImpl$30._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$30$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk410ApiServiceImpl$30$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$30$$Lambda$1(subscriber);
    }

    /**
     * Each factory call builds a new instance that captures the given subscriber.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$30$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        Rk410ApiServiceImpl$30._lambda$call$0(this.arg$1, (UpgradeResult) obj);
    }
}
