/*
 * Holds one subscriber so that the onResponse of the request that sends an
 * ElectricMachineParameter passes its ConfigResult to Rk410ApiServiceImpl$14._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$14$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$14$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$14$$Lambda$1(subscriber);
    }

    /**
     * Returns a new instance per call, bound to the given subscriber.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$14$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A response that is not a ConfigResult fails this cast with ClassCastException, while
        // null passes through.
        Rk410ApiServiceImpl$14._lambda$call$0(this.subscriber, (ConfigResult) response);
    }
}
