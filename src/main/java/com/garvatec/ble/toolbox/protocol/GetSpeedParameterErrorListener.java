/*
 * Passes a BleError from the error callback to the wrapped RxJava subscriber's onError, which ends
 * that subscriber's stream. The static factory is the only way to build one.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class GetSpeedParameterErrorListener implements p.a {

    private final Subscriber subscriber;

    private GetSpeedParameterErrorListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.a create(Subscriber subscriber) {
        return new GetSpeedParameterErrorListener(subscriber);
    }

    @Override
    public void onErrorResponse(BleError error) {
        subscriber.onError(error);
    }
}
