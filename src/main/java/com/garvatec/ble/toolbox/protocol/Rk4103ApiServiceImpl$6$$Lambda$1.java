/*
 * Bridges the p.b success callback to Rk4103ApiServiceImpl$6. onResponse casts the delivered
 * object to RemoteControlResult and passes it, with the captured subscriber, to _lambda$call$0,
 * which emits it and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$6$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$6$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$6$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$6$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // Any object that is not a RemoteControlResult fails here with ClassCastException.
        Rk4103ApiServiceImpl$6._lambda$call$0(this.arg$1, (RemoteControlResult) obj);
    }
}
