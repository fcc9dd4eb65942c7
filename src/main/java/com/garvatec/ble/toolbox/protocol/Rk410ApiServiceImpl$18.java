/*
 * Builds and enqueues a BLE request that writes a MotorControllerParameter to the device at
 * address and emits the ConfigResult in the reply. It follows the same path as the ECU write: the
 * same service and characteristic, FrameCodec.paramFrame over the entity bytes, and a parser that
 * decodes a ConfigResult. The request is registered in allRequest under key and then added to
 * mRequestQueue. Exceptions thrown while building are passed to subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$18 implements Observable.OnSubscribe<ConfigResult> {

    final Rk410ApiServiceImpl service;
    final String address;
    final MotorControllerParameter motorControllerParameter;
    final String key;

    Rk410ApiServiceImpl$18(Rk410ApiServiceImpl service, String address, MotorControllerParameter motorControllerParameter, String key) {
        this.service = service;
        this.address = address;
        this.motorControllerParameter = motorControllerParameter;
        this.key = key;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Uses 18 here where the ECU frames use 4; the leading 1 matches the ECU write.
            byte[] body = FrameCodec.paramFrame(1, 18, RkFieldConverter.entity2bytes(this.motorControllerParameter));
            BleRequest request = new BleRequest<>(1, url, body,
                    result -> {
                                subscriber.onNext((ConfigResult) result);
                subscriber.onCompleted();
            } ,
                    error -> subscriber.onError((Throwable) error));
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                ConfigResult configResult = null;
                try {
                    // The ConfigResult is decoded straight from response.data with no FrameCodec.paramPayload step, the
                    // same as the ECU write.
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    // A failed conversion reports a ParseError and the parser returns null.
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return configResult;
            });
            // Registered before enqueueing, under the lock shared with the other builders, so a
            // later lookup by key finds it.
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
