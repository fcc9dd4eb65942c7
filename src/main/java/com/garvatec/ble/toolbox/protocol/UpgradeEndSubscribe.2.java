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
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Turns one upgrade-end write on the SPIRIT_UEUPGRADE characteristic into an Observable that emits
 * a single UpgradeResult and completes, or fails with one error.
 */
class UpgradeEndSubscribe implements Observable.OnSubscribe<UpgradeResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;
    final UpgradeEndPackage upgradeEndPackage;

    UpgradeEndSubscribe(Rk410ApiServiceImpl service, String address, UpgradeEndPackage upgradeEndPackage, String key) {
        this.service = service;
        this.address = address;
        this.upgradeEndPackage = upgradeEndPackage;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        try {
            // Same service and characteristic as the firmware-check request; only the leading
            // argument passed to d.a tells the two frames apart.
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
            // The package is serialized when the Observable is subscribed, not when this object is
            // built, so later changes to the package still take effect. A conversion failure here
            // reaches onError through the outer catch.
            BleRequest request = new BleRequest<>(1, characteristicPath, d.a(3, RkFieldConverter.entity2bytes(upgradeEndPackage)), listener,
                    errorListener);
            // Built with a 5000 timeout, a retry count of 0 and a multiplier of 1.0, so a single
            // attempt fails without being resent.
            request.setRetryPolicy(new g(5000, 0, 1.0F));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e response) {
                    UpgradeResult upgradeResult = null;
                    try {
                        // If conversion throws, onError is signalled here and null is returned, so
                        // the success listener may also fire with null after the error.
                        upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return upgradeResult;
                }
            });
            // Registered under the caller's key before it is queued, so the entry is in place
            // before any response can arrive. A second request with the same key replaces the
            // first.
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
