package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$14 implements Observable.OnSubscribe<RemainderRangeStatus> {
    final Rk4103ApiServiceImpl service;

    final String address;
    final String key;

    Rk4103ApiServiceImpl$14(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {

        String targetUrl = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Read command: 0 with code 15 and no payload.
        byte[] content = l.a(0, 15, null);
        BleRequest<RemainderRangeStatus> request = new BleRequest<>(1, targetUrl,
                content,
                Rk4103ApiServiceImpl$14$$Lambda$1.lambdaFactory$(subscriber),
                Rk4103ApiServiceImpl$14$$Lambda$2.lambdaFactory$(subscriber));
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(Rk4103ApiServiceImpl$14$$Lambda$3.lambdaFactory$(subscriber));
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }

    static void _lambda$call$0(Subscriber subscriber, RemainderRangeStatus response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

    static Object _lambda$call$1(Subscriber subscriber, e response) {
        RemainderRangeStatus bytes2entity = null;
        try {
            // Unlike the ConfigResult parsers, the payload is passed through l.a before
            // conversion.
            bytes2entity = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), l.a(response.a));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return bytes2entity;
    }
}
