/*
 * Turns one response callback into a single-value RxJava stream: the response is cast to
 * GearParameter, passed to the wrapped subscriber, and the stream is then completed.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;

import rx.Subscriber;

final class GetGearParameterResponseListener implements p.b {

    private final Subscriber subscriber;

    private GetGearParameterResponseListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.b create(Subscriber subscriber) {
        return new GetGearParameterResponseListener(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        subscriber.onNext((GearParameter) response);
        // Completion has to come after onNext, because under the Rx contract nothing emitted after
        // onCompleted reaches the subscriber.
        subscriber.onCompleted();
    }
}
