/*
 * Sends the open-state setting to a device, once per subscription. call frames command 21 with the
 * flag as payload and queues a BleRequest whose parsed ConfigResult is emitted as one onNext
 * followed by onCompleted. The request is registered in the service's allRequest map under key and
 * shares the service's auth code creator. Any Exception raised while building, registering or
 * queuing the request is printed and passed to subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class SetOpenStateOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final boolean open;
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    SetOpenStateOnSubscribe(Rk410ApiServiceImpl service, String address, boolean open, String key) {
        this.service = service;
        this.address = address;
        this.open = open;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            // The frame takes 0x01 as its first argument, as the turbo command does. flagByte maps
            // the boolean to a byte, and singleByte wraps that byte as the payload array.
            String device = BleTarget.of(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // command 21 with the encoded open flag as payload
            byte[] send = FrameCodec.paramFrame(0x01, 21,
                    FrameCodec.singleByte(FrameCodec.flagByte(open)));

            final BleRequest<ConfigResult> request = new BleRequest<>(1,
                    device, send,
                    (ConfigResult response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                ConfigResult result = null;
                try {
                    // The reply is converted directly from response.data, as in the other set
                    // command.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    // A conversion failure is reported as a ParseError wrapping the cause, and the
                    // parser then returns null.
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });

            // The put is made under the map's own lock, the same lock the other request builders
            // take, and it comes before the request is queued.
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
