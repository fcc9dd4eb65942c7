/*
 * Holds one subscriber so that the onResponse of the request that fetches an
 * ElectricMachineParameter forwards its result to Rk410ApiServiceImpl$15._lambda$call$0, which
 * emits it.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;

import rx.Subscriber;

final class Rk410ApiServiceImpl$15$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$15$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$1(subscriber);
    }

    /**
     * Each call returns a new instance bound to the given subscriber, used by
     * Rk410ApiServiceImpl$15.call.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A response that is not an ElectricMachineParameter fails this cast with
        // ClassCastException, while null passes through.
        Rk410ApiServiceImpl$15._lambda$call$0(this.subscriber, (ElectricMachineParameter) response);
    }
}
