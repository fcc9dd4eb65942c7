/*
 * Builds and enqueues a BLE request that reads the MotorControllerParameter from the device at
 * address. It mirrors the ECU read in $17, with 18 in place of 4. The reply is stripped by
 * FrameCodec.paramPayload and converted into a MotorControllerParameter, which the result callback
 * emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$19 implements Observable.OnSubscribe<MotorControllerParameter> {

    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$19(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    /**
     * No try/catch surrounds this body. An exception from BleTarget.of, FrameCodec.paramFrame or
     * the queue therefore leaves call itself instead of reaching subscriber.onError, as it does in
     * the other builders.
     */
    public void call(Subscriber<? super MotorControllerParameter> subscriber) {
        String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] body = FrameCodec.paramFrame(0, 18, null);
        BleRequest request = new BleRequest<>(1, url, body,
                result -> {
                            subscriber.onNext((MotorControllerParameter) result);
            subscriber.onCompleted();
        } ,
                error -> subscriber.onError((Throwable) error));
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            MotorControllerParameter controllerParameter = null;
            try {
                // As with the ECU read, the payload passes through FrameCodec.paramPayload before it is converted.
                controllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                // A failed conversion reports a ParseError and the parser returns null.
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }
            return controllerParameter;
        });
        // Registered under key inside the same lock the other builders use, before the request is
        // queued.
        synchronized (this.service.allRequest){
            this.service.allRequest.put(key, request);
        }
        this.service.mRequestQueue.add(request);
    }
}
