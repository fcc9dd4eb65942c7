/*
 * Adapts a p.b callback so that each response is cast to UpgradeResult and passed to a static
 * method on Rk4103ApiServiceImpl$37, together with the rx Subscriber captured at creation.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Subscriber;

final /* synthetic */ class Rk4103ApiServiceImpl$37$$Lambda$1 implements p.b {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$37$$Lambda$1(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$37$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$37$$Lambda$1(subscriber);
    }

    /**
     * A response that is not an UpgradeResult makes the cast throw ClassCastException before the
     * handler runs.
     */
    public void onResponse(Object obj) {
        Rk4103ApiServiceImpl$37._lambda$call$0(arg$1, (UpgradeResult) obj);
    }
}
