package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends an upgrade request carrying the serialized UpgradeFirmware and emits the device's reply.
 */
class UpgradeRequestOnSubscribe implements Observable.OnSubscribe<UpgradeRequestResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;
    final UpgradeFirmware upgradeFirmware;

    UpgradeRequestOnSubscribe(Rk4102ApiServiceImpl service, String address, UpgradeFirmware upgradeFirmware, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmware = upgradeFirmware;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
        // Serialization of upgradeFirmware can throw; the outer catch sends that to onError
        // instead of letting it escape.
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);

            byte[] message = l.a(
                    8,
                    RkFieldConverter.entity2bytes(upgradeFirmware)
            );

            BleRequest<UpgradeRequestResult> request = new BleRequest<>(
                    1,
                    url,
                    message,
                    (UpgradeRequestResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    },
                    subscriber::onError
            );
            // Only this request sets its own retry policy, with 30000 and 1.0F; the other requests
            // keep the default one.
            request.setRetryPolicy(new g(
                    30000,
                    0,
                    1.0F));
            request.setAuthCodeCreator(service.mAuthCodeCreator);

            /**
             * 设置RequestPacket的字段解析器
             */
            request.setResponseDataParser(response -> {
                // Null result means conversion threw and onError was already delivered.
                UpgradeRequestResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });

            // Shared map guarded by its own lock; reusing a key replaces the pending request.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }

            // Queued last, after the retry policy, auth code creator and parser are in place.
            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
