/*
 * Adapts the parse step of the request built in Rk410ApiServiceImpl$2.call to a
 * ResponseDataParser. It keeps the subscriber given to the factory and forwards each parse call,
 * with that subscriber, to the static Rk410ApiServiceImpl$2.parseResponse.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk410ApiServiceImpl$2$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$2$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        return Rk410ApiServiceImpl$2.parseResponse(this.subscriber, response);
    }
}
