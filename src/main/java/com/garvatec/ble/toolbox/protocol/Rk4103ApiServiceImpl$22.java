package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the CustParameter block back. It uses the same code 0x17 as the write in $21, but with
 * first argument 0 and no payload.
 */
class Rk4103ApiServiceImpl$22 implements Observable.OnSubscribe<CustParameter> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    Rk4103ApiServiceImpl$22(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super CustParameter> subscriber) {
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] params = l.a(0, 0x17, null);
            p.b<CustParameter> successListener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            p.a errorListener = error -> subscriber.onError(error);
            BleRequest<CustParameter> request =
                    new BleRequest(1, url, params, successListener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            // On a conversion failure the subscriber gets a ParseError, and the method returns
            // null.
            ResponseDataParser parser = response -> {
                CustParameter parameter = null;
                try {
                    parameter = RkFieldConverter.bytes2entity(new CustParameter(), l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }

                return parameter;
            };
            request.setResponseDataParser(parser);
            // Registration under key happens under the map's lock, before queueing, so a reply can
            // always find its entry.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(key, request);
            }
            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }
}
