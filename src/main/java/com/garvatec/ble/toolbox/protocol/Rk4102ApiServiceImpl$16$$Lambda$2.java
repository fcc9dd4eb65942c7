/*
 * Holds one Subscriber and sends each BleError given to onErrorResponse straight to that
 * subscriber's onError, unchanged and unwrapped.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final /* synthetic */ class Rk4102ApiServiceImpl$16$$Lambda$2 implements p.a {
    private final Subscriber subscriber;

    private Rk4102ApiServiceImpl$16$$Lambda$2(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get$Lambda(Subscriber subscriber) {
        return new Rk4102ApiServiceImpl$16$$Lambda$2(subscriber);
    }

    /**
     * Both factories build a new instance on every call, so nothing is cached or shared between
     * subscribers.
     */
    public static p.a lambdaFactory$(Subscriber subscriber) {
        return new Rk4102ApiServiceImpl$16$$Lambda$2(subscriber);
    }

    @Override
    public void onErrorResponse(BleError bleError) {
        this.subscriber.onError(bleError);
    }
}
