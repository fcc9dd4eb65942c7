package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$16 implements Observable.OnSubscribe<BatteryParameter> {
    final Rk4103ApiServiceImpl service;

    final String address;
    final String key;

    Rk4103ApiServiceImpl$16(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super BatteryParameter> subscriber) {

        String targetUrl = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Read form of code 3: first argument 0 and no payload. There is no try block, so
        // exceptions propagate to the subscribe call.
        byte[] content = l.a(0, 3, null);
        BleRequest<BatteryParameter> request = new BleRequest<>(1, targetUrl,
                content,
                Rk4103ApiServiceImpl$16$$Lambda$1.lambdaFactory$(subscriber),
                Rk4103ApiServiceImpl$16$$Lambda$2.lambdaFactory$(subscriber));
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(Rk4103ApiServiceImpl$16$$Lambda$3.lambdaFactory$(subscriber));
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }

    static void _lambda$call$0(Subscriber subscriber, BatteryParameter response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

    static Object _lambda$call$1(Subscriber subscriber, e response) {
        BatteryParameter bytes2entity = null;
        try {
            // As with the remainder-range read, the payload goes through l.a before conversion.
            bytes2entity = RkFieldConverter.bytes2entity(new BatteryParameter(), l.a(response.a));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return bytes2entity;
    }
}
