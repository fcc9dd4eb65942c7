package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribing sends one request over the sync-data service and emits a single RK4102ECUParameter,
 * then completes. Each subscription builds and queues a fresh request.
 */
class Rk4103ApiServiceImpl$20 implements Observable.OnSubscribe<RK4102ECUParameter> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    Rk4103ApiServiceImpl$20(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RK4102ECUParameter> subscriber) {
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Code 0x16 with a first argument of 0 and no payload. The write in $21 passes 1 and a
            // payload, so the first argument separates a read from a write.
            byte[] params = l.a(0, 0x16, null);
            p.b<RK4102ECUParameter> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            p.a errorListener = error -> subscriber.onError(error);
            BleRequest<RK4102ECUParameter> request =
                    new BleRequest(1, url, params, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            // If conversion fails, the subscriber receives a ParseError and this parser returns
            // null.
            ResponseDataParser parser = response -> {
                RK4102ECUParameter parameter = null;
                try {
                    parameter = RkFieldConverter.bytes2entity(new RK4102ECUParameter(), l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return parameter;
            };
            request.setResponseDataParser(parser);
            // allRequest is shared by every request, so the put holds its lock. A request stored
            // under an existing key replaces the earlier entry.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(key, request);
            }
            // The request is queued only after it is registered under key, so the entry already
            // exists when a response arrives.
            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
