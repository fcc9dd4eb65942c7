/*
 * Wraps one rx Subscriber as a ResponseDataParser whose parse delegates each BleResponse, together
 * with that subscriber, to Rk4103ApiServiceImpl$14._lambda$call$1.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$14$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$14$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$14$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        // The delegate's result is returned unchanged, so the type of the parsed object is
        // whatever that method yields.
        return Rk4103ApiServiceImpl$14._lambda$call$1(this.subscriber, response);
    }
}
