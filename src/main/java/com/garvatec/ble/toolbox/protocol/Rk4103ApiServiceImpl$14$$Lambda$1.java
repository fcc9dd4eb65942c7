/*
 * Bridges onResponse to Rk4103ApiServiceImpl$14._lambda$call$0, passing along the Subscriber fixed
 * at construction.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$14$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$14$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // Any non-null response that is not a RemainderRangeStatus fails this cast with
        // ClassCastException before the handler runs.
        Rk4103ApiServiceImpl$14._lambda$call$0(this.subscriber, (RemainderRangeStatus) response);
    }
}
