/*
 * Sends one remote-control command over BLE each time an Observable built on it is subscribed,
 * then emits the decoded RemoteControlResult and completes. call builds a request for the
 * SPIRIT_KEYFUNC characteristic carrying FrameCodec.commandFrame(0) and attaches the outer
 * service's auth code creator and a reply parser. It then records the request in the service's
 * shared allRequest map under val$key, and only after that hands it to the service's request
 * queue.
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

class Rk410ApiServiceImpl$1 implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk410ApiServiceImpl this$0;
    final String val$address;
    final String val$key;

    Rk410ApiServiceImpl$1(final Rk410ApiServiceImpl this$0, final String val$address, final String val$key) {
        this.this$0 = this$0;
        this.val$address = val$address;
        this.val$key = val$key;
    }

    @Override
    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        // Nothing in call is wrapped in a try, unlike the write requests, so a failure while
        // building the target or the frame is not turned into onError here.
        final String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        final byte[] data = FrameCodec.commandFrame(0);
        // Success emits exactly one item and then completes; errors reported by the request go
        // straight to onError.
        final p.b<RemoteControlResult> responseListener = result -> {
            subscriber.onNext(result);
            subscriber.onCompleted();
        };
        final p.a errorListener = subscriber::onError;
        final BleRequest<RemoteControlResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        // If conversion fails, the subscriber gets a ParseError and the parser returns null
        // instead of throwing.
        bleRequest.setResponseDataParser(response -> {
            RemoteControlResult bytes2entity = null;
            try {
                bytes2entity = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            }
            catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                final Exception ex;
                ex = ex2;
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }
            return bytes2entity;
        });
        // allRequest is shared by every request this service starts, so the write is synchronized
        // on it, and the entry is made before the request is queued.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        this.this$0.mRequestQueue.add(bleRequest);
    }
}
