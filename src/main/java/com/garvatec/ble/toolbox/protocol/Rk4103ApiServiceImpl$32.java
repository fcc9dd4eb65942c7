package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the turbo settings from the device at address and emits one TurboParameter, then
 * completes.
 */
class Rk4103ApiServiceImpl$32 implements Observable.OnSubscribe<TurboParameter> {
    final String address;
    final String key;
    final Rk4103ApiServiceImpl service;

    Rk4103ApiServiceImpl$32(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super TurboParameter> subscriber) {
        final String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Code 20 with first argument 0 and no payload selects the read counterpart of the write
        // in $31.
        byte[] data = l.a(0, 20, null);
        BleRequest<TurboParameter> request = new BleRequest<>(1, url, data, response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(responseData -> {
            TurboParameter parameter;
            try {
                // Response bytes are passed through l.a before mapping, as in the gear read.
                parameter = RkFieldConverter.bytes2entity(new TurboParameter(), l.a(responseData.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // Null is returned after onError, so a later success callback may still fire with
                // null.
                parameter = null;
            }
            return parameter;
        });
        // Shared map guarded by its own monitor; a repeated key overwrites the earlier request.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.a(request);
    }
}
