package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Observable source that sends an UpgradeStartPackage on the upgrade characteristic and emits one
 * UpgradeResult.
 */
class Rk4103ApiServiceImpl$36 implements Observable.OnSubscribe<UpgradeResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final UpgradeStartPackage upgradeStartPackage;
    final String key;

    Rk4103ApiServiceImpl$36(Rk4103ApiServiceImpl service, String address, UpgradeStartPackage upgradeStartPackage, String key) {
        this.service = service;
        this.address = address;
        this.upgradeStartPackage = upgradeStartPackage;
        this.key = key;
    }

    public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
            String target = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // Built the same way as the firmware request but with 1 as the first argument instead
            // of 8.
            byte[] data = l.a(1, RkFieldConverter.entity2bytes(this.upgradeStartPackage));
            BleRequest request = new BleRequest(1, target, data, (p.b) response -> {
                subscriber.onNext((UpgradeResult) response);
                subscriber.onCompleted();
            }, (p.a) error -> {
                subscriber.onError(error);
            });
            // The timeout here is 5000 ms, much shorter than the 30000 ms of the firmware request,
            // still with zero retries and no backoff.
            request.setRetryPolicy(new g(5000, 0, 1.0F));
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser((ResponseDataParser) response -> {
                UpgradeResult upgradeResult = null;

                try {
                    // The entire response array is mapped onto UpgradeResult with no header bytes
                    // removed.
                    upgradeResult = (UpgradeResult) RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    // On failure the error is reported and null is returned, so both error and
                    // success paths can fire.
                    subscriber.onError(new ParseError(e1));
                } catch (RkFieldException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                } catch (FieldConvertException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                }

                return upgradeResult;
            });
            // Guarded by the allRequest monitor, the lock that every request method of the service
            // uses.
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
