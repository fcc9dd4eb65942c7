package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Turns one firmware-check write on the SPIRIT_UEUPGRADE characteristic into an Observable that
 * emits a single UpgradeResult and completes, or fails with one error.
 */
class UpgradeFirmwareCheckSubscribe implements Observable.OnSubscribe<UpgradeResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;
    final UpgradeFirmwareCheck upgradeFirmwareCheck;

    UpgradeFirmwareCheckSubscribe(Rk410ApiServiceImpl service, String address, UpgradeFirmwareCheck upgradeFirmwareCheck, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmwareCheck = upgradeFirmwareCheck;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            String characteristicPath = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            p.b listener = new p.b() {
                @Override
                public void onResponse(Object response) {
                    subscriber.onNext((UpgradeResult) response);
                    subscriber.onCompleted();
                }
            };
            p.a errorListener = new p.a() {
                @Override
                public void onErrorResponse(BleError error) {
                    subscriber.onError(error);
                }
            };
            // Uses the same characteristic as the upgrade-end request; the leading argument 5
            // passed to d.a (3 for upgrade end) is what tells the two commands apart on the wire.
            BleRequest request = new BleRequest<>(1, characteristicPath,
                    d.a(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck)), listener,
                    errorListener);
            // Built with a 5000 timeout and a retry count of 0, so a check that times out is
            // reported once and never resent.
            request.setRetryPolicy(new g(5000, 0, 1.0F));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e response) {
                    UpgradeResult upgradeResult = null;
                    try {
                        // A failed parse calls onError and returns null, so the subscriber can be
                        // signalled twice. Anything added to onResponse has to cope with a null
                        // result.
                        upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return upgradeResult;
                }
            });
            // The map is shared with other requests, so it is locked while writing; an existing
            // entry under the same key is overwritten.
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
