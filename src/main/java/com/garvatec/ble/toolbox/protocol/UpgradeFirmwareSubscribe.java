/*
 * Serialises an UpgradeFirmware entity into a command frame, sends it as a BLE request to the
 * upgrade characteristic of the sync-data service at the given address, and emits the parsed
 * UpgradeRequestResult to an Rx subscriber. It follows the same order as RemoteControlSubscribe:
 * set the callbacks, auth creator and parser, register under key in the shared allRequest map,
 * then enqueue. It differs in two ways: it sets its own retry policy, and it wraps the whole setup
 * in a catch-all that reports failures to the subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class UpgradeFirmwareSubscribe implements Observable.OnSubscribe<UpgradeRequestResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final UpgradeFirmware upgradeFirmware;
    final String key;

    UpgradeFirmwareSubscribe(Rk410ApiServiceImpl service, String address, UpgradeFirmware upgradeFirmware, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmware = upgradeFirmware;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
        try {
            String uri = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            // entity2bytes runs before anything is registered or queued, so a serialisation
            // failure goes straight to the outer catch and onError, and no request is left in
            // allRequest.
            byte[] body = FrameCodec.commandFrame((byte) 0x08, RkFieldConverter.entity2bytes(upgradeFirmware));
            BleRequest<UpgradeRequestResult> request = new BleRequest<>(1,
                    uri, body,
                    (p.b<UpgradeRequestResult>) (response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            // Unlike RemoteControlSubscribe, this request replaces the default retry policy, here
            // with the arguments 30000, 0 and 1.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser((response) -> {
                UpgradeRequestResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
