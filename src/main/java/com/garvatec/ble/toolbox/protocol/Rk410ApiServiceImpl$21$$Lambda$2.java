/*
 * Error callback for the request built in Rk410ApiServiceImpl$21.call. It keeps the subscriber
 * captured by lambdaFactory$ and passes every BleError given to onErrorResponse straight to that
 * subscriber's onError, which ends the stream.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk410ApiServiceImpl$21$$Lambda$2 implements p.a {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$21$$Lambda$2(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$21$$Lambda$2(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$21$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
        this.subscriber.onError(error);
    }
}
