package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult for the firmware check packet, sent on the upgrade characteristic used
 * by start and end.
 */
class UpgradeFirmwareCheckSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final UpgradeFirmwareCheck upgradeFirmwareCheck;

    final String key;

    UpgradeFirmwareCheckSubscribe(Rk4102ApiServiceImpl service, String address, UpgradeFirmwareCheck upgradeFirmwareCheck, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmwareCheck = upgradeFirmwareCheck;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // The check packet is the entity's bytes wrapped by l.a with 5; the start and end
            // packets share this characteristic and use 1 and 3.
            BleRequest<UpgradeResult> request = new BleRequest<>(1, url,
                    l.a(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck)),
                    (UpgradeResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }, subscriber::onError);
            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // A failed conversion reports ParseError and returns null, so onNext(null) and
            // onCompleted may follow the error.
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
            // The map is shared across upgrade requests, so the write is locked and done before
            // queueing to make the key resolvable once the request runs.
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
