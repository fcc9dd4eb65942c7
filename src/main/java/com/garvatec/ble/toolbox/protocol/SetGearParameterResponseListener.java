/*
 * Handles the reply to a set-gear-parameter request by casting it to ConfigResult and handing it,
 * with the subscriber, to Rk4103ApiServiceImpl.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class SetGearParameterResponseListener implements p.b {

    private final Subscriber subscriber;

    private SetGearParameterResponseListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.b create(Subscriber subscriber) {
        return new SetGearParameterResponseListener(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // Any other response type makes this cast throw ClassCastException before the handoff.
        Rk4103ApiServiceImpl.onConfigResult(subscriber, (ConfigResult) response);
    }
}
