package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscription body for writing an ElectricMachineParameter to the device; emits one ConfigResult
 * then completes, or reports an error.
 */
class Rk4103ApiServiceImpl$17 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final ElectricMachineParameter electricMachineParameter;
    final String key;

    Rk4103ApiServiceImpl$17(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String str, ElectricMachineParameter electricMachineParameter, String str2) {
        this.service = rk4103ApiServiceImpl;
        this.address = str;
        this.electricMachineParameter = electricMachineParameter;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // The entity is serialized before anything is registered, so a conversion failure
            // reaches the outer catch and no request is queued or stored.
            byte[] data = l.a(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter));
            p.b<ConfigResult> listener = (ConfigResult result) -> {
                subscriber.onNext(result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            // On a parse failure onError is sent here and null is returned, so the success
            // listener must not be relied on to run for that response.
            request.setResponseDataParser((e response) -> {
                ConfigResult configResult = null;
                try {
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return configResult;
            });
            // allRequest is shared across subscriptions; registering under key before queueing
            // lets the request be found by key once it is in flight. A second request with the
            // same key replaces the first entry.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
