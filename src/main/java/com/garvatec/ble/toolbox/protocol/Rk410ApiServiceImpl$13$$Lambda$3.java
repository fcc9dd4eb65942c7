/*
 * Holds one subscriber for parsing the battery response, so a conversion failure can be reported
 * to that subscriber directly while parse hands the converted value back to its caller.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk410ApiServiceImpl$13$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$13$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$13$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$13$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        // Returns the converted BatteryParameter, or null after the subscriber has already been
        // sent a ParseError.
        return Rk410ApiServiceImpl$13._lambda$call$1(this.subscriber, response);
    }
}
