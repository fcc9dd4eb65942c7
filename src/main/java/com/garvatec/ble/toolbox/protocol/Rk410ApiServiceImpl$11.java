/*
 * Queries parameter 15 over the SPIRIT_WRT_PARAM characteristic each time it is subscribed, then
 * emits the reply decoded as a RemainderRangeStatus and completes. The frame has a first argument
 * of 0 and a null payload, whereas the write of the same parameter passes 1 and a one-byte value.
 * As with the other requests, it takes the service's auth code creator, is stored in the shared
 * allRequest map under val$key, and only then is added to the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$11 implements Observable.OnSubscribe<RemainderRangeStatus> {
    final Rk410ApiServiceImpl this$0;
    final String val$address;
    final String val$key;

    Rk410ApiServiceImpl$11(final Rk410ApiServiceImpl this$0, final String val$address, final String val$key) {
        this.this$0 = this$0;
        this.val$address = val$address;
        this.val$key = val$key;
    }

    @Override
    public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
        // No try wraps call, so, unlike the write requests, a failure while building the target or
        // the frame is not routed to onError here.
        final String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        final byte[] data = FrameCodec.paramFrame(0, 15, null);
        // Forwards the parsed status and completes, so the subscription ends after one item.
        final p.b<RemainderRangeStatus> responseListener = status -> {
            subscriber.onNext(status);
            subscriber.onCompleted();
        };
        final p.a errorListener = subscriber::onError;
        final BleRequest<RemainderRangeStatus> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        // The raw bytes pass through FrameCodec.paramPayload before conversion, unlike the ConfigResult parsers, which
        // convert response.data directly.
        bleRequest.setResponseDataParser(response -> {
            // Starts as null, so a failed conversion returns null after the subscriber has already
            // been sent a ParseError.
            RemainderRangeStatus bytes2entity = null;
            try {
                bytes2entity = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), FrameCodec.paramPayload(response.data));
            }
            catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                final Exception ex;
                ex = ex2;
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }
            return bytes2entity;
        });
        // Registration under val$key happens under the map's lock and before the request is
        // queued, the same order the other requests use.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        this.this$0.mRequestQueue.add(bleRequest);
    }
}
