package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class UpgradeStartSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final UpgradeStartPackage upgradeStartPackage;
    final String key;

    UpgradeStartSubscribe(Rk410ApiServiceImpl service, String address, UpgradeStartPackage upgradeStartPackage, String key) {
        this.service = service;
        this.address = address;
        this.upgradeStartPackage = upgradeStartPackage;
        this.key = key;
    }

    /**
     * Sends the upgrade-start package on the same characteristic as the firmware info, with a
     * different command byte.
     */
    @Override
    public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
            String uri = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // Command byte 0x01 marks this body as the start package.
            byte[] body = d.a((byte) 0x01, RkFieldConverter.entity2bytes(upgradeStartPackage));
            BleRequest<UpgradeResult> request = new BleRequest<>(1,
                    uri, body,
                    (p.b<UpgradeResult>) (response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            // Uses a 5000 ms timeout, while firmware info uses 30000 ms.
            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser((response) -> {
                UpgradeResult result = null;
                try {
                    // If conversion throws, onError is signalled with ParseError and null is
                    // returned to the queue.
                    result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });
            // Locking on the shared map keeps concurrent puts from other requests apart; an equal
            // key overwrites the older request.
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
