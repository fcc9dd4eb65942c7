/*
 * Keeps an rx Subscriber and implements p.b. Each response that arrives at onResponse is cast to
 * RemoteControlResult and passed, together with that subscriber, to the static _lambda$call$0 of
 * Rk4103ApiServiceImpl$1.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$1$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$1$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$1$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$1$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A response of any other type throws ClassCastException before the static method runs.
        Rk4103ApiServiceImpl$1._lambda$call$0(this.arg$1, (RemoteControlResult) response);
    }
}
