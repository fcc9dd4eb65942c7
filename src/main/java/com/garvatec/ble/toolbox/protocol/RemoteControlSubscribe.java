/*
 * Sends a one-byte body as a BLE request to the key-function characteristic of the sync-data
 * service at the given address, and reports the parsed RemoteControlResult to an Rx subscriber. On
 * subscription, call sets the success callback to emit onNext then onCompleted, and sends errors
 * to onError. It then attaches the service's auth code creator and a byte-to-entity parser,
 * registers the request under key in the service's shared allRequest map, and only then adds it to
 * the request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class RemoteControlSubscribe implements Observable.OnSubscribe<RemoteControlResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    RemoteControlSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String uri = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] body = FrameCodec.singleByte((byte) 0x1);
        BleRequest<RemoteControlResult> request = new BleRequest<>(1,
                uri, body,
                (p.b<RemoteControlResult>) (response) -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError);

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // If conversion fails, the subscriber receives a ParseError and the parser returns null
        // for that response.
        request.setResponseDataParser((response) -> {
            RemoteControlResult result = null;
            try {
                result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return result;
        });
        // Access to allRequest is synchronized on the map itself because the service shares it.
        // Registration comes before enqueueing, so the request is already stored under key before
        // the queue holds it.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.add(request);
    }
}
