package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends a remote-control command through the SPIRIT_KEYFUNC characteristic and emits one
 * RemoteControlResult.
 */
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
    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        // There is no try/catch in this method, unlike the other subscribers, so an exception
        // thrown while building or queueing is not passed to onError.
        String characteristicPath = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        p.b listener = new p.b() {
            @Override
            public void onResponse(Object response) {
                subscriber.onNext((RemoteControlResult) response);
                subscriber.onCompleted();
            }
        };
        p.a errorListener = new p.a() {
            @Override
            public void onErrorResponse(BleError error) {
                subscriber.onError(error);
            }
        };
        // Only command argument 2 is passed to d.a, with no payload, and no retry policy is set.
        BleRequest request = new BleRequest<>(1, characteristicPath, d.a(2),
                listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(new ResponseDataParser() {
            @Override
            public Object parse(e response) {
                RemoteControlResult remoteControlResult = null;
                try {
                    remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    // A parse failure raises onError here; null is still returned to the request.
                    subscriber.onError(new ParseError(e));
                }
                return remoteControlResult;
            }
        });
        // Registered under the key before queueing; a repeated key overwrites the earlier request.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }
}
