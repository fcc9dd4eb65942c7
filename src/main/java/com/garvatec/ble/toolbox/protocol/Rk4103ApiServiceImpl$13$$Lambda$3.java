/*
 * Adapts a captured rx Subscriber into a ResponseDataParser: parse hands the subscriber and each
 * BleResponse to Rk4103ApiServiceImpl$13._lambda$call$1 and returns whatever that method produces.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$13$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk4103ApiServiceImpl$13$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$13$$Lambda$3(subscriber);
    }

    /**
     * Each call builds a new instance bound to the given subscriber, and nothing is cached or
     * shared between instances.
     */
    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$13$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        return Rk4103ApiServiceImpl$13._lambda$call$1(this.subscriber, response);
    }
}
