/*
 * Writes a BatteryParameter entity to the device as parameter 3 each time it is subscribed, then
 * emits the ConfigResult reply and completes. RkFieldConverter.entity2bytes serializes the entity
 * into the frame payload. The request is given the service's auth code creator and a parser,
 * stored in the shared allRequest map under val$key, and then added to the request queue. Errors
 * arise at two points: setup failures, serialization included, reach the subscriber through the
 * outer catch, while failures converting the reply arrive later as a ParseError from the parser.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$12 implements Observable.OnSubscribe<ConfigResult> {
    final String val$address;
    final BatteryParameter val$batteryParameter;
    final String val$key;
    final Rk410ApiServiceImpl this$0;

    Rk410ApiServiceImpl$12(final Rk410ApiServiceImpl this$0, final String val$address, final BatteryParameter val$batteryParameter, final String val$key) {
        this.this$0 = this$0;
        this.val$address = val$address;
        this.val$batteryParameter = val$batteryParameter;
        this.val$key = val$key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            final String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Serialization runs here, inside the try, so a BatteryParameter that cannot be
            // converted surfaces as the raw exception from entity2bytes rather than as a
            // ParseError.
            final byte[] data = FrameCodec.paramFrame(1, 3, RkFieldConverter.entity2bytes(this.val$batteryParameter));
            final p.b<ConfigResult> responseListener = result -> {
                subscriber.onNext(result);
                subscriber.onCompleted();
            };
            final p.a errorListener = subscriber::onError;
            final BleRequest<ConfigResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
            bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            // The reply is decoded from response.data without FrameCodec.paramPayload, the same as
            // in the other ConfigResult write.
            bleRequest.setResponseDataParser(response -> {
                ConfigResult bytes2entity = null;
                try {
                    bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                }
                catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                    final Exception ex;
                    ex = ex2;
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return bytes2entity;
            });
            // The map is locked because all requests share allRequest, and the put comes before
            // the queue add so the request is registered before it is queued.
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.val$key, bleRequest);
            }
            this.this$0.mRequestQueue.add(bleRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            subscriber.onError(ex);
        }
    }
}
