/*
 * Writes a SpeedParameter to the device when the Observable is subscribed. call serializes the
 * parameter with RkFieldConverter.entity2bytes, frames it with FrameCodec.paramFrame and wires the
 * $20 lambdas as success, error and parse callbacks. It then stores the request under key in
 * service.allRequest and adds it to service.mRequestQueue. The reply is decoded into a
 * ConfigResult, which deliverResult emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$20 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final SpeedParameter speedParameter;
    final String key;

    Rk410ApiServiceImpl$20(Rk410ApiServiceImpl rk410ApiServiceImpl, String address, SpeedParameter speedParameter, String key) {
        this.service = rk410ApiServiceImpl;
        this.address = address;
        this.speedParameter = speedParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        // An exception thrown while serializing or framing reaches onError before the request is
        // registered or queued.
        try {
            String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // This uses the same frame builder and value 19 as the $21 read, but with first
            // argument 1 instead of 0 and the serialized entity as body instead of null.
            byte[] data = FrameCodec.paramFrame(1, 19, RkFieldConverter.entity2bytes(this.speedParameter));
            p.b listener = Rk410ApiServiceImpl$20$$Lambda$1.lambdaFactory$(subscriber);
            BleRequest bleRequest = new BleRequest(1, target, data, listener, Rk410ApiServiceImpl$20$$Lambda$2.lambdaFactory$(subscriber));
            bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(Rk410ApiServiceImpl$20$$Lambda$3.lambdaFactory$(subscriber));
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, bleRequest);
            }
            this.service.mRequestQueue.add(bleRequest);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    static void deliverResult(Subscriber subscriber, ConfigResult configResult) {
        subscriber.onNext(configResult);
        subscriber.onCompleted();
    }

    // Converts the raw response bytes into a result; conversion failures are reported to the subscriber.
    static Object parseResponse(Subscriber subscriber, BleResponse response) {
        ConfigResult result;
        try {
            // Decodes from the whole response.data. The $21 read first cuts out the payload with
            // paramPayload.
            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
            ex.printStackTrace();
            subscriber.onError(new ParseError(ex));
            // The subscriber has already received onError, so the parse caller gets null here.
            result = null;
        }
        return result;
    }
}
