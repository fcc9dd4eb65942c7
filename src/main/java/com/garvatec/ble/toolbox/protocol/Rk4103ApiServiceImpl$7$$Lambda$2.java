/*
 * Bridges the p.a error callback to rx. Each BleError given to onErrorResponse goes unchanged to
 * the captured subscriber's onError, which terminates the stream started by
 * Rk4103ApiServiceImpl$7.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$7$$Lambda$2 implements p.a {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$7$$Lambda$2(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$7$$Lambda$2(subscriber);
    }

    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$7$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        this.arg$1.onError(bleError);
    }
}
