package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult for the end packet, sent on the same upgrade characteristic as the start
 * packet.
 */
class UpgradeEndSubscribe implements Observable.OnSubscribe<UpgradeResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final UpgradeEndPackage upgradeEndPackage;

    final String key;

    UpgradeEndSubscribe(Rk4102ApiServiceImpl service, String address, UpgradeEndPackage upgradeEndPackage, String key) {
        this.service = service;
        this.address = address;
        this.upgradeEndPackage = upgradeEndPackage;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // The end packet is the entity's bytes wrapped by l.a with 3, setting it apart from
            // start (1) and firmware check (5).
            BleRequest<UpgradeResult> request = new BleRequest<>(1, url,
                    l.a(3, RkFieldConverter.entity2bytes(upgradeEndPackage)),
                    (UpgradeResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }, subscriber::onError);
            request.setRetryPolicy(new g(5000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // On a conversion failure onError is sent and null returned, so the success path may
            // still run afterwards with a null result.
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
            // Put under the shared lock before queueing so the key resolves to this request while
            // it runs; an existing entry for the key is overwritten.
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
