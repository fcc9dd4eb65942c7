/*
 * Builds and enqueues a BLE request that reads the ECUParameter from the device at address. It
 * uses the same characteristic as the ECU write but sends a frame with no body. The parser strips
 * the frame with FrameCodec.paramPayload and converts the rest into an ECUParameter, the result
 * callback emits it and completes, and a BleError goes to onError. The request is registered in
 * allRequest under key before it joins mRequestQueue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$17 implements Observable.OnSubscribe<ECUParameter> {

    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$17(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    public void call(Subscriber<? super ECUParameter> subscriber) {
        try {
            String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Builds a frame with 0 and no entity bytes. The write in $16 uses 1 and the
            // serialized ECUParameter with the same 4.
            byte[] body = FrameCodec.paramFrame(0, 4, null);
            BleRequest request = new BleRequest<>(1, url, body,
                    result -> {
                                subscriber.onNext((ECUParameter) result);
                subscriber.onCompleted();
            } ,
                    error -> subscriber.onError((Throwable) error));

            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                ECUParameter ecuParameter = null;
                try {
                    // The response bytes pass through FrameCodec.paramPayload before field conversion, unlike the
                    // write paths, which convert response.data directly into ConfigResult.
                    ecuParameter = RkFieldConverter.bytes2entity(new ECUParameter(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    // On a conversion failure the subscriber gets a ParseError and the parser
                    // returns null.
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return ecuParameter;
            });
            // Synchronized because allRequest is shared across the service's request builders.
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
