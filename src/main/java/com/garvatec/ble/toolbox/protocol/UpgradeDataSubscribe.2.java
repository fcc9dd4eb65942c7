package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes raw upgrade data, passed in as is, to the separate upgrade-data characteristic.
 */
class UpgradeDataSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final byte[] data;
    final String key;

    UpgradeDataSubscribe(Rk410ApiServiceImpl service, String address, byte[] data, String key) {
        this.service = service;
        this.address = address;
        this.data = data;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
            // The body has no command byte in front of it, unlike the start and firmware-info
            // requests.
            String uri = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
            BleRequest<UpgradeResult> request = new BleRequest<>(1,
                    uri, data,
                    (p.b<UpgradeResult>) (response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // The reply is never parsed, so onNext receives whatever the queue passes on for a
            // null parse result.
            request.setResponseDataParser((response) -> null);
            // Registered under the key in the shared map before queueing.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
