package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Subscriber;

/**
 * Adapts a raw Subscriber to the p.b callback: an upgrade result is emitted and the stream
 * completes.
 */
final class UpgradeResultCallback implements p.b<UpgradeResult> {
    private final Subscriber subscriber;

    /**
     * A new instance on every call, each bound to the given subscriber.
     */
    public static p.b<UpgradeResult> get(Subscriber subscriber) {
        return new UpgradeResultCallback(subscriber);
    }

    private UpgradeResultCallback(Subscriber subscriber)
    {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(UpgradeResult upgradeResult)
    {
        this.subscriber.onNext(upgradeResult);
        this.subscriber.onCompleted();
    }
}
