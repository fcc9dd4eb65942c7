package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscription body that writes an RK4102ECUParameter; it matches the electric machine write
 * except for the second argument to l.a, 22 instead of 2.
 */
class Rk4103ApiServiceImpl$19 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final RK4102ECUParameter ecuParameter;
    final String key;

    Rk4103ApiServiceImpl$19(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String str, RK4102ECUParameter rK4102ECUParameter, String str2) {
        this.service = rk4103ApiServiceImpl;
        this.address = str;
        this.ecuParameter = rK4102ECUParameter;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Serializing first means a field conversion error lands in the catch below before the
            // request is registered or queued.
            byte[] data = l.a(1, 22, RkFieldConverter.entity2bytes(this.ecuParameter));
            p.b<ConfigResult> listener = (ConfigResult result) -> {
                subscriber.onNext(result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            // A failed parse reports ParseError through onError and returns null, so one response
            // yields either onError or the listener's result.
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
            // Guarded by the allRequest monitor since other subscriptions insert into the same
            // map; a repeated key overwrites the earlier request.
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
