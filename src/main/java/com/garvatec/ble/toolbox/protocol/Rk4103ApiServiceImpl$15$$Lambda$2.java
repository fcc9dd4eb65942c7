/*
 * Forwards errors reported through onErrorResponse to the stored rx Subscriber by calling its
 * onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$15$$Lambda$2 implements p.a {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$15$$Lambda$2(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$15$$Lambda$2(subscriber);
    }

    /**
     * Every call returns a fresh instance bound to the given subscriber, and the private
     * get$Lambda builds the same thing.
     */
    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$15$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        this.subscriber.onError(bleError);
    }
}
