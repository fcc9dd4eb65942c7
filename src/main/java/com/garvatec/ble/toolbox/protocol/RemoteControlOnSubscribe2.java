/*
 * Sends key function command 2 over BLE and hands the vehicle's reply to an RxJava subscriber.
 * Every subscription builds a new request for the key function characteristic and gives it the
 * service's auth code creator and a parser that maps the response bytes into a
 * RemoteControlResult. The request is then recorded in the service's shared request map under key,
 * and only after that added to the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes key function command 2 to the vehicle and emits the parsed result.
 */
class RemoteControlOnSubscribe2 implements Observable.OnSubscribe<RemoteControlResult> {
    final String key;
    final String address;
    final Rk4102ApiServiceImpl service;

    RemoteControlOnSubscribe2(Rk4102ApiServiceImpl service, String address, String key) {
        this.key = key;
        this.address = address;
        this.service = service;
    }

    @Override
    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] data = FrameCodec.commandFrame(2);
        // On success the parsed result is emitted once and the stream completes; a failure passed
        // to the second callback goes straight to onError.
        BleRequest<RemoteControlResult> lockRequest = new BleRequest<>(1, url, data,
                result -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                },
                subscriber::onError);

        lockRequest.setAuthCodeCreator(service.mAuthCodeCreator);
        ResponseDataParser dataParser = responseData -> {
            RemoteControlResult remoteControlResult = null;
            // A failed conversion reaches the subscriber as a ParseError wrapping the cause, and
            // the parser then returns null.
            try {
                remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return remoteControlResult;
        };
        lockRequest.setResponseDataParser(dataParser);
        // The map is shared through the service, so the put is done while holding the map's own
        // monitor.
        synchronized (service.allRequest) {
            service.allRequest.put(key, lockRequest);
        }
        service.mRequestQueue.add(lockRequest);
    }
}
