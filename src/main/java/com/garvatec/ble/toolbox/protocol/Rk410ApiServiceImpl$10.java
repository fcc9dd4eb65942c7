/*
 * Sends one parameter frame carrying the boolean val$display to the SPIRIT_WRT_PARAM
 * characteristic each time it is subscribed, then emits the decoded ConfigResult reply and
 * completes. Like the other requests, it uses the outer service's auth code creator, shared
 * allRequest map and request queue, and it is registered under val$key before it is queued. The
 * whole of call sits inside a try, so a failure while building the request reaches the subscriber
 * as onError instead of escaping.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$10 implements Observable.OnSubscribe<ConfigResult> {
    final String val$address;
    final boolean val$display;
    final String val$key;
    final Rk410ApiServiceImpl this$0;

    Rk410ApiServiceImpl$10(final Rk410ApiServiceImpl this$0, final String val$address, final boolean val$display, final String val$key) {
        this.this$0 = this$0;
        this.val$address = val$address;
        this.val$display = val$display;
        this.val$key = val$key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            final String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // FrameCodec.flagByte turns the flag into a byte, which is wrapped as a one-byte
            // payload; 15 is the same parameter number that the query in $11 reads with a first
            // argument of 0 and no payload.
            final byte[] data = FrameCodec.paramFrame(1, 15, FrameCodec.singleByte(FrameCodec.flagByte(this.val$display)));
            final p.b<ConfigResult> responseListener = result -> {
                subscriber.onNext(result);
                subscriber.onCompleted();
            };
            final p.a errorListener = subscriber::onError;
            final BleRequest<ConfigResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
            bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            // The reply is converted from response.data as it stands; a conversion failure sends a
            // ParseError and returns null.
            bleRequest.setResponseDataParser(response -> {
                ConfigResult bytes2entity = null;
                try {
                    bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                    final Exception ex;
                    ex = ex2;
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return bytes2entity;
            });
            // The map is locked because every request of the service shares allRequest.
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.val$key, bleRequest);
            }
            this.this$0.mRequestQueue.add(bleRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
            subscriber.onError(ex);
        }
    }
}
