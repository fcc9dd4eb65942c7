package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes a TurboParameter to the device and emits the device's ConfigResult, then completes.
 */
class Rk4103ApiServiceImpl$31 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    final String key;
    final Rk4103ApiServiceImpl service;
    final TurboParameter turboParameter;

    Rk4103ApiServiceImpl$31(Rk4103ApiServiceImpl service, String address, TurboParameter turboParameter, String key) {
        this.service = service;
        this.address = address;
        this.turboParameter = turboParameter;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // The outer catch covers entity2bytes and request setup, so a bad turboParameter reaches
        // onError instead of escaping call.
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Write command: first argument 1 with code 20, the same code the read in $32 uses
            // with first argument 0.
            byte[] data = l.a(1, 20, RkFieldConverter.entity2bytes(this.turboParameter));
            BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, configResult -> {
                subscriber.onNext(configResult);
                subscriber.onCompleted();
            }, subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(responseData -> {
                ConfigResult result;
                try {
                    // ConfigResult is mapped from the raw response bytes, without the l.a step
                    // used by the read parsers.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    // Returning null after onError leaves the success path free to deliver null as
                    // well.
                    result = null;
                }
                return result;
            });
            synchronized (this.service.allRequest) {
                // Registered under key before queueing, so the request can be found by key while
                // it is in flight.
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
