package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult for the start packet, written to the upgrade characteristic; each
 * subscription builds and queues a fresh request.
 */
class UpgradeStartSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final UpgradeStartPackage upgradeStartPackage;

    final String key;

    UpgradeStartSubscribe(Rk4102ApiServiceImpl service, String address, UpgradeStartPackage upgradeStartPackage, String key) {
        this.service = service;
        this.address = address;
        this.upgradeStartPackage = upgradeStartPackage;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // Packet is the entity's bytes wrapped by l.a with 1; the end and firmware-check
            // packets use 3 and 5 on the same characteristic, so the number is what tells them
            // apart.
            BleRequest<UpgradeResult> request = new BleRequest<>(1, url,
                    l.a(1, RkFieldConverter.entity2bytes(upgradeStartPackage)),
                    (UpgradeResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }, subscriber::onError);
            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // If conversion fails, onError is sent from here and null is returned, so the success
            // callback may later see null after the error.
            request.setResponseDataParser((responseData -> {
                UpgradeResult upgradeResult = null;
                try {
                    upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return upgradeResult;
            }));
            // allRequest is shared with the other upgrade requests; the put happens under its lock
            // and before queueing so the request can be found by key once it runs. A second
            // request with the same key replaces the first entry.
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
