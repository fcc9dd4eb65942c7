/*
 * Routes a BleError reported through onErrorResponse straight into the stored rx Subscriber's
 * onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$14$$Lambda$2 implements p.a {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$14$$Lambda$2(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$2(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        // No handler in Rk4103ApiServiceImpl$14 sits in between, so the subscriber's error path
        // receives the BleError unchanged as its Throwable.
        this.subscriber.onError(bleError);
    }
}
