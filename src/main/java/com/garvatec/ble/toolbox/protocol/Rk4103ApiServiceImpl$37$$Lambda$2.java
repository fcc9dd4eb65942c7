/*
 * Adapts a p.a error callback to rx by forwarding each BleError to the captured Subscriber's
 * onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final /* synthetic */ class Rk4103ApiServiceImpl$37$$Lambda$2 implements p.a {
    /**
     * The Subscriber given to the factory; every error reaches this same instance, and under rx
     * rules onError ends its stream.
     */
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$37$$Lambda$2(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$37$$Lambda$2(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$37$$Lambda$2(subscriber);
    }

    public void onErrorResponse(BleError bleError) {
        arg$1.onError((Throwable) bleError);
    }
}
