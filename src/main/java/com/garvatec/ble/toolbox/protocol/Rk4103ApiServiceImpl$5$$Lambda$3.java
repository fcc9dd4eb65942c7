/*
 * Adapts ResponseDataParser to a function bound to one rx Subscriber. Each BleResponse goes,
 * together with that subscriber, to Rk4103ApiServiceImpl$5._lambda$call$1, which decodes a
 * RemoteControlResult or reports a ParseError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$5$$Lambda$3 implements ResponseDataParser {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$5$$Lambda$3(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$5$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$5$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        // Yields null when decoding fails; by then the subscriber has already received onError.
        return Rk4103ApiServiceImpl$5._lambda$call$1(this.arg$1, response);
    }
}
