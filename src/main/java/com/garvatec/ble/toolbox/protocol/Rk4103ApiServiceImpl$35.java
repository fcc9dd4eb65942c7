package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Observable source that sends an UpgradeFirmware entity to the upgrade characteristic and emits
 * the device's UpgradeRequestResult once.
 */
class Rk4103ApiServiceImpl$35 implements Observable.OnSubscribe<UpgradeRequestResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final UpgradeFirmware upgradeFirmware;
    final String key;

    Rk4103ApiServiceImpl$35(Rk4103ApiServiceImpl service, String address, UpgradeFirmware upgradeFirmware, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmware = upgradeFirmware;
        this.key = key;
    }

    public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
        try {
            String target = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // The entity is serialised field by field; a conversion failure is caught below and
            // reported through onError.
            byte[] data = l.a(8, RkFieldConverter.entity2bytes(this.upgradeFirmware));
            BleRequest request = new BleRequest(1, target, data, (p.b) response -> {
                subscriber.onNext((UpgradeRequestResult) response);
                subscriber.onCompleted();
            }, (p.a) error -> {
                subscriber.onError(error);
            });
            // Waits 30000 ms with zero retries and a 1.0 multiplier, so there is one attempt and
            // no backoff.
            request.setRetryPolicy(new g(30000, 0, 1.0F));
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser((ResponseDataParser) response -> {
                UpgradeRequestResult upgradeRequestResult = null;

                try {
                    // Unlike the GPS read, the whole response is parsed with no leading bytes
                    // skipped.
                    upgradeRequestResult = (UpgradeRequestResult) RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.a);
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    // After reporting the error the parser still returns null, which may reach
                    // onNext as a null result.
                    subscriber.onError(new ParseError(e1));
                } catch (RkFieldException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                } catch (FieldConvertException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                }

                return upgradeRequestResult;
            });
            // Putting under the same key again replaces the earlier pending request in the map.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }

            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }
}
