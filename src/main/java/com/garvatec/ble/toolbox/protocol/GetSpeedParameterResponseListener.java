/*
 * Handles the reply to a speed-parameter request by casting it to SpeedParameter and handing it,
 * with the subscriber, to Rk4103ApiServiceImpl.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;

import rx.Subscriber;

final class GetSpeedParameterResponseListener implements p.b {

    private final Subscriber subscriber;

    private GetSpeedParameterResponseListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.b create(Subscriber subscriber) {
        return new GetSpeedParameterResponseListener(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // A response of any other type makes this cast throw ClassCastException before the
        // handoff, so the subscriber gets nothing.
        Rk4103ApiServiceImpl.onSpeedParameterResponse(subscriber, (SpeedParameter) response);
    }
}
