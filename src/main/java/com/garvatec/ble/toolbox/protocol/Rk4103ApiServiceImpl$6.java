/*
 * Sends one authenticated BLE write for a remote-control command and exposes the reply as an rx
 * Observable of RemoteControlResult. On each subscription it targets the SPIRIT_KEYFUNC
 * characteristic of the device at val$address. It records the request under val$key in the outer
 * service's shared allRequest, then enqueues it on mRequestQueue. The captured callbacks decode
 * the reply bytes, emit the result and complete, or forward a BleError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$6 implements Observable.OnSubscribe<RemoteControlResult> {
    final String val$address;
    final String val$key;
    final Rk4103ApiServiceImpl this$0;

    Rk4103ApiServiceImpl$6(Rk4103ApiServiceImpl this$0, String address, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        // Same characteristic as the $5 request but with command payload FrameCodec.commandFrame(5). The request has
        // no subscriber.getClass() null check before the subscriber is captured.
        BleRequest bleRequest = new ImmediateBleRequest(1, BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), FrameCodec.commandFrame(5), Rk4103ApiServiceImpl$6$$Lambda$1.lambdaFactory$(subscriber), Rk4103ApiServiceImpl$6$$Lambda$2.lambdaFactory$(subscriber));
        // Shares the outer service's auth-code creator, so this write is authenticated the same
        // way as its sibling requests.
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        bleRequest.setResponseDataParser(Rk4103ApiServiceImpl$6$$Lambda$3.lambdaFactory$(subscriber));
        // Guarded by allRequest's own monitor because every request builder of the outer service
        // writes to it.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        this.this$0.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits exactly one value and then completes; no further items follow on this subscription.
     */
    static void _lambda$call$0(Subscriber subscriber, RemoteControlResult remoteControlResult) {
        subscriber.onNext(remoteControlResult);
        subscriber.onCompleted();
    }

    /**
     * Decodes networkResponse.data into a new RemoteControlResult. If conversion throws, the error
     * is printed, sent as ParseError to onError, and null is returned.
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
