/*
 * Holds one subscriber for parsing the ElectricMachineParameter response, so that conversion
 * failures go straight to that subscriber while parse returns the value to its caller.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk410ApiServiceImpl$15$$Lambda$5 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$15$$Lambda$5(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$5(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$15$$Lambda$5(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        // Returns the converted ElectricMachineParameter, or null after the subscriber has already
        // received a ParseError.
        return Rk410ApiServiceImpl$15._lambda$call$1(this.subscriber, response);
    }
}
