/*
 * Passes a BleError from a set-gear-parameter request to the wrapped RxJava subscriber's onError,
 * which ends that subscriber's stream. Instances come only from the static factory.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class SetGearParameterErrorListener implements p.a {

    private final Subscriber subscriber;

    private SetGearParameterErrorListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.a create(Subscriber subscriber) {
        return new SetGearParameterErrorListener(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
        subscriber.onError(error);
    }
}
