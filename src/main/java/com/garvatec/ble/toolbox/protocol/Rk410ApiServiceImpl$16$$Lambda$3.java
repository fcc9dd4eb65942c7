/*
 * Holds one subscriber so that response parsing can be routed to
 * Rk410ApiServiceImpl$16._lambda$call$1 with that subscriber available for reporting failures.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk410ApiServiceImpl$16$$Lambda$3 implements ResponseDataParser {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$16$$Lambda$3(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$16$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$16$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse response) {
        // Whatever Rk410ApiServiceImpl$16._lambda$call$1 returns for this response is returned
        // unchanged to the caller of parse.
        return Rk410ApiServiceImpl$16._lambda$call$1(this.subscriber, response);
    }
}
