/*
 * Builds and queues one BLE request that reads a RemoteController record from a device each time
 * the Observable is subscribed. call targets the SPIRIT_WRT_PARAM characteristic of the sync-data
 * service at address and sends a parameter frame carrying index. It parses the reply payload into
 * a RemoteController, which is emitted followed by completion. The request is stored in the
 * service's shared allRequest map under key, under a lock on that map, and only then added to the
 * service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$9 implements Observable.OnSubscribe<RemoteController> {
    final Rk410ApiServiceImpl service;
    final String address;
    final int index;
    final String key;

    Rk410ApiServiceImpl$9(Rk410ApiServiceImpl service, String address, int index, String key) {
        this.service = service;
        this.address = address;
        this.index = index;
        this.key = key;
    }

    public void call(Subscriber<? super RemoteController> subscriber) {
        String target = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // index is cast to a byte, so only its low 8 bits are sent; for example 260 goes out as 4.
        BleRequest request = new BleRequest<RemoteController>(1, target, FrameCodec.paramFrame(0, 12, new byte[]{(byte)index}), controller -> {
            subscriber.onNext(controller);
            subscriber.onCompleted();
        }, error -> subscriber.onError(error));
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // A conversion failure is reported to the subscriber as a ParseError, and the parser then
        // returns null.
        request.setResponseDataParser(response -> {
            RemoteController model = null;
            try {
                model = RkFieldConverter.bytes2entity(new RemoteController(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }

            return model;
        });
        // Storing the request before queueing it means it can already be found by key once the
        // queue can process it.
        synchronized(service.allRequest) {
            service.allRequest.put(key, request);
        }

        service.mRequestQueue.add(request);
    }
}
