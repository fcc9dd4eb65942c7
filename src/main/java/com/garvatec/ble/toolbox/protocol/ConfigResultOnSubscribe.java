/*
 * Sends a remote-controller configuration to a BLE device and emits the device's reply as one
 * ConfigResult. On subscription, `remoteController` is serialised into bytes, wrapped in a
 * parameter frame and sent as a request of type 1 to the parameter-write characteristic. The reply
 * bytes are converted back into a ConfigResult. The request is stored in the owner's shared
 * `allRequest` map under `key` before being added to the owner's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class ConfigResultOnSubscribe implements rx.Observable.OnSubscribe<ConfigResult> {
    final String key;
    final String address;
    final Rk410ApiServiceImpl owner;
    final RemoteController remoteController;

    ConfigResultOnSubscribe(Rk410ApiServiceImpl owner, String address, RemoteController remoteController, String key) {
        this.owner = owner;
        this.address = address;
        this.key = key;
        this.remoteController = remoteController;
    }

    @Override
    public void call(final rx.Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // The field bytes of `remoteController` are wrapped by `FrameCodec.paramFrame` with
            // the constants 1 and 12 as given.
            byte[] data = FrameCodec.paramFrame(1, 12, RkFieldConverter.entity2bytes(remoteController));
            BleRequest request = new BleRequest<ConfigResult>(1, url, data,
                    ConfigResultOnSubscribeResponseListener.create(subscriber),
                    ConfigResultOnSubscribeErrorListener.create(subscriber));
            request.setAuthCodeCreator(owner.mAuthCodeCreator);
            // A conversion failure is sent to the subscriber as a ParseError, and the parser then
            // returns null.
            request.setResponseDataParser(response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return null;
            });
            // The owner's map is shared, so access to it is locked on the map.
            synchronized (owner.allRequest) {
                owner.allRequest.put(key, request);
            }
            owner.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }

    /**
     * Emits exactly one value and then completes the subscriber.
     */
    static void onConfigResult(rx.Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
