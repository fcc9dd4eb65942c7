/*
 * Handles the reply to a remote-control request by casting it to RemoteControlResult and handing
 * it, with the subscriber, to Rk4103ApiServiceImpl.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class RemoteControlResponseListener implements p.b {

    private final Subscriber subscriber;

    private RemoteControlResponseListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static p.b create(Subscriber subscriber) {
        return new RemoteControlResponseListener(subscriber);
    }

    @Override
    public void onResponse(Object response) {
        // Any other response type makes this cast throw ClassCastException before the handoff.
        Rk4103ApiServiceImpl.onRemoteControlResult(subscriber, (RemoteControlResult) response);
    }
}
