/*
 * Adapts a subscriber to the p.a error callback, forwarding each BleError unchanged to
 * subscriber.onError, so BleError must be a Throwable. Both static factories return a new instance
 * bound to the given subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk410ApiServiceImpl$2$$Lambda$2 implements p.a {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$2$$Lambda$2(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$2(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        this.subscriber.onError(bleError);
    }
}
