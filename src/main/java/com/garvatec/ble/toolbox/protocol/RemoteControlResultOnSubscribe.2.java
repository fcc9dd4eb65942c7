package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds one BLE request per subscription; each subscribe sends a fresh request and the subscriber
 * gets one value then completes, or an error.
 */
class RemoteControlResultOnSubscribe implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    RemoteControlResultOnSubscribe(Rk4103ApiServiceImpl service,
                                   String address, String key
    ) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String url = f.a(
                address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] data = l.a(0);
        // Emits the parsed result and completes at once, so the subscriber sees exactly one item.
        p.b listener = result -> {
            subscriber.onNext((RemoteControlResult) result);
            subscriber.onCompleted();
        };
        p.a errorListener = subscriber::onError;
        final BleRequest<RemoteControlResult> request = new ImmediateBleRequest<>(
                1, url, data, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // On a conversion failure the subscriber is told via onError and null is returned, so the
        // response listener may still be reached with null.
        request.setResponseDataParser(response -> {
            RemoteControlResult value = null;
            try {
                value = RkFieldConverter.bytes2entity(
                        new RemoteControlResult(), response.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return value;
        });
        // The request map is shared across subscriptions; the lock keeps concurrent puts
        // consistent, and a repeated key replaces the earlier request.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        // Enqueued only after registration so the request is findable by key once it runs.
        service.mRequestQueue.a(request);
    }


}
