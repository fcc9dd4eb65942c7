package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one RemoteControlResult per subscription: each call builds a fresh BleRequest, records it
 * under key and enqueues it.
 */
class Rk4102ApiServiceImpl$1 implements Observable.OnSubscribe<RemoteControlResult> {

    final String address;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$1(Rk4102ApiServiceImpl service, String address, String key)
    {
        this.service = service;this.address = address;this.key = key;
    }

    public void call(final Subscriber<? super RemoteControlResult> subscriber) {

        String flag = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);

        byte[] data = l.a(0);
        // The success listener emits the parsed object then completes; BleError from the queue
        // goes straight to onError.
        BleRequest request = new BleRequest<RemoteControlResult>(1, flag, data,
                (p.b) o -> {
                    subscriber.onNext((RemoteControlResult) o);
                    subscriber.onCompleted();
                }, (p.a) subscriber::onError
        );

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // On a conversion failure onError is signalled here and null is returned, so the parser
        // can yield null after the subscriber already saw an error.
        request.setResponseDataParser(e -> {
            RemoteControlResult result = null;
            try {
                result = RkFieldConverter.<RemoteControlResult>bytes2entity(new RemoteControlResult(), e.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                e1.printStackTrace();
                subscriber.onError(new ParseError(e1));
            }
            return result;
        });
        // allRequest is shared across calls; writes lock on the map itself. A repeated key
        // replaces the earlier request in the map.
        synchronized (service.allRequest)
        {
            service.allRequest.put(key, request);
        }
        // Enqueue only after registration so the request is in allRequest before any response can
        // arrive.
        service.mRequestQueue.a(request);
    }
}
