/*
 * Reads the current SpeedParameter from the device when the Observable is subscribed. call builds
 * a parameter frame with no body for the write-parameter characteristic and attaches the $21
 * callbacks and the service's auth-code creator. It records the request under key in
 * service.allRequest and then queues it. parseResponse cuts the payload out of the reply with
 * FrameCodec.paramPayload before decoding, and deliverResult emits the value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$21 implements Observable.OnSubscribe<SpeedParameter> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$21(Rk410ApiServiceImpl rk410ApiServiceImpl, String address, String key) {
        this.service = rk410ApiServiceImpl;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super SpeedParameter> subscriber) {
        String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // First argument 0 and a null body, where the $20 write passes 1 and serialized bytes. The
        // value 19 is the same one that write uses.
        byte[] data = FrameCodec.paramFrame(0, 19, null);
        p.b listener = Rk410ApiServiceImpl$21$$Lambda$1.lambdaFactory$(subscriber);
        BleRequest bleRequest = new BleRequest(1, target, data, listener, Rk410ApiServiceImpl$21$$Lambda$2.lambdaFactory$(subscriber));
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(Rk410ApiServiceImpl$21$$Lambda$3.lambdaFactory$(subscriber));
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }

    static void deliverResult(Subscriber subscriber, SpeedParameter speedParameter) {
        subscriber.onNext(speedParameter);
        subscriber.onCompleted();
    }

    // Converts the raw response bytes into a speed parameter; conversion failures are reported to the subscriber.
    static Object parseResponse(Subscriber subscriber, BleResponse response) {
        SpeedParameter parameter;
        try {
            // The reply is first trimmed by paramPayload and then decoded. A conversion failure
            // leads to onError plus a null return.
            parameter = RkFieldConverter.bytes2entity(new SpeedParameter(), FrameCodec.paramPayload(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
            ex.printStackTrace();
            subscriber.onError(new ParseError(ex));
            parameter = null;
        }
        return parameter;
    }
}
