/*
 * Adapts a subscriber to the p.b response callback. onResponse casts the result to
 * RemoteControlResult and hands it, with the subscriber, to Rk410ApiServiceImpl$2.deliverResult.
 * Both lambdaFactory$ and get$Lambda just construct a new instance.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class Rk410ApiServiceImpl$2$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk410ApiServiceImpl$2$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get$Lambda(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$1(subscriber);
    }

    public static p.b lambdaFactory$(Subscriber subscriber) {
        return new Rk410ApiServiceImpl$2$$Lambda$1(subscriber);
    }

    @Override
    public void onResponse(Object result) {
        Rk410ApiServiceImpl$2.deliverResult(this.subscriber, (RemoteControlResult) result);
    }
}
