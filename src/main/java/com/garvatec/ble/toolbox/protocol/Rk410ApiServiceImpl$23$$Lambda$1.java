/*
 * Success callback for the Rk410ApiServiceImpl$23 request. It keeps the subscriber captured at
 * construction, casts the object passed to onResponse to GearParameter, and hands both to
 * $23.deliverResult. An argument of another type throws ClassCastException.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;

import rx.Subscriber;

final class Rk410ApiServiceImpl$23$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$23$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$23$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$23$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object obj) {
        Rk410ApiServiceImpl$23.deliverResult(this.subscriber, (GearParameter) obj);
    }
}
