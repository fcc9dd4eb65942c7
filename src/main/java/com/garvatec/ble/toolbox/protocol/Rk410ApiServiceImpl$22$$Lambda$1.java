/*
 * Success callback for the GearParameter write in Rk410ApiServiceImpl$22. It keeps the captured
 * subscriber, casts whatever onResponse receives to ConfigResult, and passes it to
 * $22.deliverResult. An argument of another type throws ClassCastException.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$22$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$22$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$22$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$22$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        Rk410ApiServiceImpl$22.deliverResult(this.subscriber, (ConfigResult) obj);
    }
}
