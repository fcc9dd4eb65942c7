/*
 * Builds and queues one command request that yields a RemoteControlResult when the Observable is
 * subscribed. call puts together the target and command frame and builds a BleRequest with
 * per-subscriber success, error and parse callbacks, giving it the service's auth-code creator. It
 * stores the request under key in the service's shared allRequest and then adds it to
 * mRequestQueue. parseResponse decodes the reply bytes, and deliverResult emits one value and then
 * completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$2 implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * The key under which call records its request in service.allRequest.
     */
    final String key;

    Rk410ApiServiceImpl$2(Rk410ApiServiceImpl rk410ApiServiceImpl, String address, String key) {
        this.service = rk410ApiServiceImpl;
        this.address = address;
        this.key = key;
    }

    /**
     * The target is built from the address plus the key-function characteristic. The payload comes
     * from FrameCodec.commandFrame with the value 17.
     */
    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] data = FrameCodec.commandFrame(17);
        p.b listener = Rk410ApiServiceImpl$2$$Lambda$1.lambdaFactory$(subscriber);
        BleRequest bleRequest = new BleRequest(1, target, data, listener, Rk410ApiServiceImpl$2$$Lambda$2.lambdaFactory$(subscriber));
        // The auth-code creator is taken from the service, so every request built by these classes
        // uses the same one.
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(Rk410ApiServiceImpl$2$$Lambda$3.lambdaFactory$(subscriber));
        // The lock on allRequest is held only for the put. Adding to mRequestQueue happens after
        // the lock is released.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        // Queuing comes after registration, so the request is already stored under key when it
        // enters the queue.
        this.service.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits the result as the only item and then ends the stream with onCompleted.
     */
    static void deliverResult(Subscriber subscriber, RemoteControlResult remoteControlResult) {
        subscriber.onNext(remoteControlResult);
        subscriber.onCompleted();
    }

    // Converts the raw response bytes into a result; conversion failures are reported to the subscriber.
    static Object parseResponse(Subscriber subscriber, BleResponse response) {
        RemoteControlResult result;
        try {
            // Decodes a fresh RemoteControlResult from the whole response.data, with no payload
            // extraction first.
            result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
            ex.printStackTrace();
            subscriber.onError(new ParseError(ex));
            // After onError the method returns null, so the caller of parse gets null instead of
            // an exception.
            result = null;
        }
        return result;
    }
}
