/*
 * Builds a Bluetooth request to the key-function characteristic of the sync-data service each time
 * the Observable is subscribed. It records the request under the given key in the service's shared
 * request map, then adds it to the service's request queue. A parser turns the response bytes into
 * a RemoteControlResult. The request's success callback emits that result and completes the
 * stream, and its error callback passes failures to the subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class RemoteControlOnSubscribe implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    RemoteControlOnSubscribe(Rk4102ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] message = FrameCodec.commandFrame(1);
        BleRequest<RemoteControlResult> request = new BleRequest<>(
                1,
                url,
                message,
                (RemoteControlResult result) -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                },
                subscriber::onError
        );

        request.setAuthCodeCreator(service.mAuthCodeCreator);

        /**
         * 设置RequestPacket的字段解析器
         */
        request.setResponseDataParser(response -> {
            RemoteControlResult result = null;
            try {
                // If conversion throws, the subscriber has already received a ParseError and null
                // is returned to the request.
                result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return result;
        });

        // allRequest belongs to the whole service, so puts are locked; reusing a key replaces the
        // earlier request.
        synchronized (service.allRequest){
            service.allRequest.put(key, request);
        }

        // The request is recorded under its key before it is queued.
        service.mRequestQueue.add(request);
    }
}
