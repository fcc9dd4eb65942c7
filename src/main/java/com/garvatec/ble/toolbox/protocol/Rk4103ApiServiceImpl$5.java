/*
 * Sends one authenticated BLE write for a remote-control command and exposes its outcome as an rx
 * Observable of RemoteControlResult. Each subscription builds a request for the SPIRIT_KEYFUNC
 * characteristic of the device at val$address. It registers that request in the outer service's
 * allRequest under val$key and then adds it to mRequestQueue. Three callbacks capture the
 * subscriber and route the reply: the parser decodes bytes into a RemoteControlResult, the success
 * listener emits it and completes, and the error listener forwards a BleError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$5 implements Observable.OnSubscribe<RemoteControlResult> {
    final String val$address;
    final String val$key;
    final Rk4103ApiServiceImpl this$0;

    Rk4103ApiServiceImpl$5(Rk4103ApiServiceImpl this$0, String address, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] request = FrameCodec.commandFrame(4);
        p.b listener = Rk4103ApiServiceImpl$5$$Lambda$1.lambdaFactory$(subscriber);
        // Throws NullPointerException if subscriber is null, so nothing is built, registered or
        // queued for a null subscriber.
        subscriber.getClass();
        // Type 1 with an ImmediateBleRequest marks this as a write carrying the FrameCodec.commandFrame(4) payload,
        // unlike the read requests that pass null data.
        BleRequest<RemoteControlResult> bleRequest = new ImmediateBleRequest(1, url, request, listener, Rk4103ApiServiceImpl$5$$Lambda$2.lambdaFactory$(subscriber));
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        bleRequest.setResponseDataParser(Rk4103ApiServiceImpl$5$$Lambda$3.lambdaFactory$(subscriber));
        // allRequest belongs to the outer service and is shared by all its request builders, so
        // writes to it take its monitor.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        // Queued only after registration, so the request is already present under val$key when the
        // queue picks it up.
        this.this$0.mRequestQueue.add(bleRequest);
    }

    /**
     * Success path: one onNext followed by onCompleted, so a subscription delivers at most one
     * RemoteControlResult.
     */
    static void _lambda$call$0(Subscriber subscriber, RemoteControlResult remoteControlResult) {
        subscriber.onNext(remoteControlResult);
        subscriber.onCompleted();
    }

    /**
     * Fills a fresh RemoteControlResult from the raw response bytes. Any of the three conversion
     * exceptions is printed, wrapped in ParseError and sent to onError, and null is returned.
     */
    static Object _lambda$call$1(Subscriber subscriber, BleResponse networkResponse) {
        try {
            return (RemoteControlResult) RkFieldConverter.bytes2entity(new RemoteControlResult(), networkResponse.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
