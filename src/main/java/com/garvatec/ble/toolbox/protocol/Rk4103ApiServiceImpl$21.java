package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes custParameter to the device and emits the ConfigResult that comes back.
 */
class Rk4103ApiServiceImpl$21 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final CustParameter custParameter;
    final String key;

    Rk4103ApiServiceImpl$21(Rk4103ApiServiceImpl service, String address, CustParameter custParameter, String key) {
        this.service = service;
        this.address = address;
        this.custParameter = custParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // The payload is the serialized custParameter. If serialization throws, the outer
            // catch reports the error and nothing is queued.
            byte[] params = l.a(1, 0x17, RkFieldConverter.entity2bytes(this
                    .custParameter));
            p.b<ConfigResult> successListener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            p.a errorListener = error -> subscriber.onError(error);
            BleRequest<ConfigResult> request =
                    new BleRequest(1, url, params, successListener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            ResponseDataParser parser = response -> {
                ConfigResult result = null;
                try {
                    // Unlike the reads in $20 and $22, the response bytes go to the converter
                    // directly, without passing through l.a.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                // Null here means conversion failed and ParseError has already been sent to the
                // subscriber.
                return result;
            };
            request.setResponseDataParser(parser);
            // The map is shared across requests and guarded by its own lock. Reusing a key
            // overwrites the earlier request.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(key, request);
            }
            // Queued after registration, so the entry exists before any reply.
            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }
}
