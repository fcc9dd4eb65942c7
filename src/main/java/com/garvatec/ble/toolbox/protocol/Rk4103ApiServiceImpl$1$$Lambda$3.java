/*
 * Implements ResponseDataParser around an rx Subscriber. Its parse hands each BleResponse,
 * together with that subscriber, to the static _lambda$call$1 of Rk4103ApiServiceImpl$1 and
 * returns the result unchanged.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$1$$Lambda$3 implements ResponseDataParser {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$1$$Lambda$3(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$1$$Lambda$3(subscriber);
    }

    /**
     * Returns a new parser per call, each bound to the subscriber it was given.
     */
    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$1$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse responseData) {
        return Rk4103ApiServiceImpl$1._lambda$call$1(this.arg$1, responseData);
    }
}
