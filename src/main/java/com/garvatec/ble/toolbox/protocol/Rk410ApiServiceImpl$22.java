/*
 * Writes a GearParameter to the device when the Observable is subscribed, following the same steps
 * as the $20 speed write. call serializes the entity, frames it with FrameCodec.paramFrame using
 * value 14 and wires the $22 success, error and parse callbacks. It then registers the request
 * under key in service.allRequest and adds it to service.mRequestQueue. The reply is decoded from
 * the full response data into a ConfigResult, which deliverResult emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$22 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final GearParameter gearParameter;
    final String key;

    Rk410ApiServiceImpl$22(Rk410ApiServiceImpl rk410ApiServiceImpl, String address, GearParameter gearParameter, String key) {
        this.service = rk410ApiServiceImpl;
        this.address = address;
        this.gearParameter = gearParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        // If serializing or framing throws, the exception goes to onError and the request is
        // neither registered nor queued.
        try {
            String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // This has the same shape as the $20 write (first argument 1, serialized entity as
            // body) but uses 14 where $20 uses 19.
            byte[] data = FrameCodec.paramFrame(1, 14, RkFieldConverter.entity2bytes(this.gearParameter));
            p.b listener = Rk410ApiServiceImpl$22$$Lambda$1.lambdaFactory$(subscriber);
            BleRequest bleRequest = new BleRequest(1, target, data, listener, Rk410ApiServiceImpl$22$$Lambda$2.lambdaFactory$(subscriber));
            bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(Rk410ApiServiceImpl$22$$Lambda$3.lambdaFactory$(subscriber));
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
            // Decodes from the whole response.data, with no paramPayload step, as the $20 write
            // reply does.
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
