/*
 * Bridges an error callback to an RxJava Subscriber: each BleError given to onErrorResponse goes
 * unchanged to the subscriber's onError, which ends that Rx stream.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class ConfigResultOnSubscribeErrorListener implements p.a {
    private final Subscriber subscriber;

    private ConfigResultOnSubscribeErrorListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.a get(Subscriber subscriber) {
        return new ConfigResultOnSubscribeErrorListener(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
        subscriber.onError(error);
    }

    /**
     * The only way to build an instance from outside, since the constructor and get are private;
     * each instance is bound to one subscriber.
     */
    public static p.a create(Subscriber subscriber) {
        return ConfigResultOnSubscribeErrorListener.get(subscriber);
    }
}
