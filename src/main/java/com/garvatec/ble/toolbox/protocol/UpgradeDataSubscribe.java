package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends one chunk of raw firmware bytes to the separate upgrade-data characteristic, with no
 * wrapping by l.a.
 */
class UpgradeDataSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final byte[] data;

    final String key;

    UpgradeDataSubscribe(Rk4102ApiServiceImpl service, String address, byte[] data, String key) {
        this.service = service;
        this.address = address;
        this.data = data;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
            // data is passed as given, so the caller must already have framed it.
            BleRequest<UpgradeResult> request = new BleRequest<>(1, url,
                    data,
                    (UpgradeResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }, subscriber::onError);
            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // The reply is not parsed, so the success callback always receives null; subscribers
            // must treat onNext(null) as an acknowledged chunk.
            request.setResponseDataParser((responseData -> null));
            // Registered under key before queueing, like the other upgrade requests.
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
