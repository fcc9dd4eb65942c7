/*
 * Supplies a ResponseDataParser whose parse step delegates to a static helper of
 * Rk4103ApiServiceImpl$23. It hands that helper both the stored subscriber and the raw
 * BleResponse.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$23$$Lambda$3 implements ResponseDataParser {
    private final Subscriber arg$1;

    private Rk4103ApiServiceImpl$23$$Lambda$3(Subscriber subscriber) {
        this.arg$1 = subscriber;
    }

    private static ResponseDataParser get$Lambda(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$23$$Lambda$3(subscriber);
    }

    public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
        return new Rk4103ApiServiceImpl$23$$Lambda$3(subscriber);
    }

    @Override
    public Object parse(BleResponse data) {
        // The helper's return value is returned unchanged as the parse result, with the stored
        // subscriber passed as its first argument.
        return Rk4103ApiServiceImpl$23._lambda$call$1(this.arg$1, data);
    }
}
