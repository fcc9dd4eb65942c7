/*
 * Bridges the p.b success callback to Rk4103ApiServiceImpl$9. onResponse casts the delivered
 * object to FirmwareVersion and hands it, with the captured subscriber, to _lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$9$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$9$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$9$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$9$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        // Any object that is not a FirmwareVersion fails here with ClassCastException.
        Rk4103ApiServiceImpl$9._lambda$call$0(this.arg$1, (FirmwareVersion) obj);
    }
}
