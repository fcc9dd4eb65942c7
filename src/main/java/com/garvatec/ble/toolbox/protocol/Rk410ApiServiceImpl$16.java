/*
 * Builds and enqueues one BLE request that writes an ECUParameter to the device at address and
 * emits the ConfigResult decoded from the reply. call targets the SPIRIT_WRT_PARAM characteristic
 * of the SERVICE_SPIRIT_SYNC_DATA service and wraps the entity bytes with FrameCodec.paramFrame.
 * It attaches success, error and parser callbacks, registers the request in the service's
 * allRequest under key, then adds it to mRequestQueue. Any exception thrown while building is sent
 * to subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$16 implements Observable.OnSubscribe<ConfigResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final ECUParameter ecuParameter;
    final String key;

    Rk410ApiServiceImpl$16(Rk410ApiServiceImpl service, String address, ECUParameter ecuParameter, String key) {
        this.service = service;
        this.address = address;
        this.ecuParameter = ecuParameter;
        this.key = key;
    }

    /**
     * Emits one result and then completes, so the subscriber sees a single-item stream.
     */
    static void _lambda$call$0(Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * Decodes response.data directly into a new ConfigResult. On a conversion failure it reports a
     * ParseError to the subscriber and returns null.
     */
    static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        ConfigResult configResult = null;
        try {
            configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
            ex.printStackTrace();
            subscriber.onError(new ParseError(ex));
        }
        return configResult;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Uses the same 4 as the ECU read in $17, but with 1 and the serialized parameter in
            // place of 0 and null.
            byte[] body = FrameCodec.paramFrame(1, 4, RkFieldConverter.entity2bytes(this.ecuParameter));
            p.b listener = Rk410ApiServiceImpl$16$$Lambda$1.lambdaFactory$(subscriber);
            // null check on the subscriber before the error listener is bound to it
            subscriber.getClass();
            BleRequest request = new BleRequest<>(1, url, body, listener, Rk410ApiServiceImpl$16$$Lambda$2.lambdaFactory$(subscriber));
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(Rk410ApiServiceImpl$16$$Lambda$3.lambdaFactory$(subscriber));
            // The map is shared with the service's other request builders, so the write is
            // synchronized on it. Registration comes before queueing, so the request can be found
            // by key as soon as it may run.
            synchronized (this.service.allRequest){
                this.service.allRequest.put(key, request);
            }
            this.service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
