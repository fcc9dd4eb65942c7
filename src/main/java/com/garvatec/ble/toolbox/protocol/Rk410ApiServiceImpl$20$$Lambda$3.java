/*
 * Parse callback set on the request built in Rk410ApiServiceImpl$20.call. Each parse call hands
 * the BleResponse and the captured subscriber to $20.parseResponse. That method returns a
 * ConfigResult, or on a conversion failure it signals onError and returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk410ApiServiceImpl$20$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$20$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$20$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$20$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        return Rk410ApiServiceImpl$20.parseResponse(this.subscriber, response);
    }
}
