/*
 * Bridges a response callback to an RxJava Subscriber: the result given to onResponse is cast to
 * ConfigResult and passed, with the subscriber, to ConfigResultOnSubscribe.onConfigResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

final class ConfigResultOnSubscribeResponseListener implements p.b {
    private final Subscriber subscriber;

    private ConfigResultOnSubscribeResponseListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b get(Subscriber subscriber) {
        return new ConfigResultOnSubscribeResponseListener(subscriber);
    }

    @Override
    public void onResponse(Object result) {
        // The cast throws ClassCastException if the result is not a ConfigResult, while null
        // passes through uncast.
        ConfigResultOnSubscribe.onConfigResult(subscriber, (ConfigResult) result);
    }

    public static p.b create(Subscriber subscriber) {
        return ConfigResultOnSubscribeResponseListener.get(subscriber);
    }
}
