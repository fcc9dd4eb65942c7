/*
 * Holds one subscriber so that a BleError for the ElectricMachineParameter fetch ends that
 * subscriber's stream.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk410ApiServiceImpl$15$$Lambda$4 implements p.a {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$15$$Lambda$4(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$4(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$4(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        // The BleError is delivered unchanged, whereas conversion failures reach the subscriber as
        // ParseError.
        this.subscriber.onError(bleError);
    }
}
